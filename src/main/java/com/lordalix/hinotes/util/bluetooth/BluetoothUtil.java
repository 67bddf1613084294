/*
 * Turns packets of raw pen samples received over Bluetooth into strokes and saves them as a new
 * offline page of a note. importFromBlueData decodes every packet with decodePackagePoint into one
 * ordered list of BluePoint. bluePointToPathData then cuts that list into PathData strokes, whose
 * draw points each carry the running curve length. Finally the database stores the note and the
 * page.
 */
package com.lordalix.hinotes.util.bluetooth;

import android.graphics.Path;
import android.graphics.PathMeasure;

import com.lordalix.hinotes.MyApplication;
import com.lordalix.hinotes.been.BluePoint;
import com.lordalix.hinotes.been.BluetoothPackageData;
import com.lordalix.hinotes.been.NoteInfo;
import com.lordalix.hinotes.been.PageInfo;
import com.lordalix.hinotes.been.PathData;
import com.lordalix.hinotes.been.PenConfig;
import com.lordalix.hinotes.util.graffiti.PointFilter;
import com.lordalix.hinotes.widget.path.PenPath;
import com.lordalix.hinotes.widget.path.Point;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtil {

    public static final int FILTER_COUNT = 1;

    /**
     * 合并笔记蓝牙数据
     * 导入笔记模式
     * @param noteInfo
     * @param bluetoothPackageData
     * @return
     */
    public static PageInfo importFromBlueData(NoteInfo noteInfo,List<BluetoothPackageData> bluetoothPackageData,float w_h,int mode){
        // All packets feed one list, so a stroke can run across packet boundaries.
        List<BluePoint> result = new ArrayList<>();
        for (int i = 0; i < bluetoothPackageData.size(); i++) {
            BluetoothPackageData bluetoothPackageDatum = bluetoothPackageData.get(i);
            decodePackagePoint(bluetoothPackageDatum,result,w_h,mode);
        }
        // The caller's list is emptied here once it has been decoded.
        bluetoothPackageData.clear();
        List<Object> objectList = bluePointToPathData(result);
        // The page is created on the note's data before both database writes, which then store the
        // note and the decoded strokes for this page.
        PageInfo pageInfo = noteInfo.getNoteData().addPageInfo(-1);
        pageInfo.setOffline(true);
        MyApplication.getInstance().getDatabaseUtil().updateNote(noteInfo, false,true);
        MyApplication.getInstance().getDatabaseUtil().savePage(objectList, pageInfo,noteInfo);
        return pageInfo;
    }

    public static List<BluePoint> decodePackagePoint(BluetoothPackageData packageData,List<BluePoint> result,float w_h,int mode){
        // The first 5 bytes are skipped and each point takes 6 bytes after them. A 23-byte packet
        // gives (23-5)/6 = 3 points at offsets 5, 11 and 17, and trailing bytes that do not fill 6
        // are ignored.
        int count = (packageData.getData().length - 5) /6;
        for (int j = 0; j < count; j++) {
            byte[] bs = new byte[6];
            bs[0] = packageData.getData()[5 + (j * 6)];
            bs[1] = packageData.getData()[6 + (j * 6)];
            bs[2] = packageData.getData()[7 + (j * 6)];
            bs[3] = packageData.getData()[8 + (j * 6)];
            bs[4] = packageData.getData()[9 + (j * 6)];
            bs[5] = packageData.getData()[10+ (j * 6)];
            // Points are appended to the caller's list, and that same list is returned.
            result.add(new BluePoint(bs, w_h,mode));
        }
        return result;
    }

    /**
     * 将BluePoint存起来
     * @param points
     * @return
     */
    public static List<Object> bluePointToPathData(List<BluePoint> points){
        List<Object> objectList          =   new ArrayList<>();
        Path path = new Path();
        BluePoint temp;
        // filter returning true means the point is dropped. It is cleared at each stroke boundary
        // so a new stroke is not judged against the previous one's points.
        PointFilter filter = new PointFilter();
        PathData pathData = null;
        // These fixed settings feed PenPath.dealWithPress for every point after the first in a
        // stroke.
        PenConfig penConfig = new PenConfig();
        penConfig.nibProgress = 100;
        penConfig.pressProgress = 50;
        penConfig.mode = 3;
        float lastX = 0;
        float lastY = 0;
        float lastPress = 0;
        for (int j = 0; j < points.size(); j++) {
            temp = points.get(j);
            // A sample with zero pressure or zero status, or the final sample, closes the current
            // stroke. When no stroke is open, such a sample is dropped.
            if (temp.getPress() == 0||temp.getStatus() == 0
            ||j == points.size() - 1){
                if (pathData == null){
                    filter.clear();
                    continue;
                }
                if (pathData.getPoints().size() == 0){
                    filter.clear();
                    continue;
                }
                // Only the final sample is itself drawn; pen-up samples just end the stroke.
                if (points.size() -1 == j) {
                    temp.setPress(PenPath.dealWithPress(temp.getPress(), penConfig.nibProgress,penConfig.pressProgress));
                    Point point = temp.getDrawPoint();
                    if (!filter.filter(point)) {
                        path.quadTo(lastX, lastY, (point.x + lastX)/2, (point.y + lastY)/2);
                        PathMeasure pathMeasure = new PathMeasure(new Path(path), false);
                        float len = pathMeasure.getLength();
                        point.setLen(len);
                        pathData.getPoints().add(point);
                    }
                }
                objectList.add(pathData);
                pathData = null;
                lastX = 0;
                lastY = 0;
                filter.clear();
            }else {
                // A new stroke's index is the number of strokes already collected, so indices run
                // 0, 1, 2 in output order.
                if (pathData == null){
                    pathData = new PathData();
                    pathData.setMode(3);
                    pathData.setInputMode(80894);
                    pathData.setIndex(objectList.size());
                    path = new Path();
                }
                if (pathData.getPoints().size() == 0){
                    // The first point of a stroke keeps its raw pressure. It starts the path with
                    // moveTo at length 0 and primes the filter.
                    Point point = temp.getDrawPoint();

                    point.setLen(0);
                    lastPress = point.getPress();
                    pathData.getPoints().add(point);
                    path.moveTo(point.x,point.y);
                    lastX = point.x;
                    lastY = point.y;
                    filter.clear();
                    filter.filter(point);
                }else {
                    temp.setPress(PenPath.dealWithPress(temp.getPress(), penConfig.nibProgress,penConfig.pressProgress));
                        Point point = temp.getDrawPoint();
                        if (!filter.filter(point)) {
                                // limit how fast the pressure may drop between points
                                if(point.getPress() < lastPress-15){
                                    // With lastPress 60 and a new pressure of 40, the point is
                                    // raised to 45.
                                    point.setPress(lastPress-15);
                                }
                            lastPress = point.getPress();

                                // 这里有个计算中点的算法
                            path.quadTo(lastX, lastY,(point.x + lastX)/2, (point.y + lastY)/2);
                                // The previous point is the control point and the midpoint is the
                                // end, so going from (10,20) to a new point at (30,40) the curve
                                // ends at (20,30). Measuring a copy of the path gives the stroke's
                                // length so far, which is stored on the point.
                                PathMeasure pathMeasure = new PathMeasure(new Path(path), false);
                                float len = pathMeasure.getLength();
                                point.setLen(len);
                                pathData.getPoints().add(point);
                                lastX = point.x;
                                lastY = point.y;

                        }

                }

            }
        }

        // Adds a stroke left open that is not yet in the list; the contains check keeps it from
        // being added twice.
        if (pathData != null && !objectList.contains(pathData)){
            objectList.add(pathData);
        }

        return objectList;
    }

}
