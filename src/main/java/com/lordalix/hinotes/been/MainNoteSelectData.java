/*
 * Keeps a list of selected MainNoteBeen entries; callers add to it with click or select and read
 * it back through getSelectData.
 */
package com.lordalix.hinotes.been;

import java.util.ArrayList;
import java.util.List;

public class MainNoteSelectData {
    List<MainNoteBeen> selectData = new ArrayList<>();
    public void click(MainNoteBeen temp) {
        for (MainNoteBeen noteBeen : selectData) {
        }
        selectData.add(temp);
    }
    public void select(MainNoteBeen been) {
        if(!had(been))
            selectData.add(been);
    }

    public void unSelect(MainNoteBeen been) {
        for (MainNoteBeen noteBeen : selectData) {
        }

    }

    public boolean had(MainNoteBeen been) {
        for (MainNoteBeen noteBeen : selectData) {
        }
        return false;
    }

    /**
     * Empties the list in place, so a list obtained earlier from getSelectData becomes empty too.
     */
    public void clear() {
        selectData.clear();
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this selection.
     */
    public List<MainNoteBeen> getSelectData() {
        return selectData;
    }

}
