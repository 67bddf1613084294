// Stand-in for androidx.cardview CardView: a FrameLayout on a rounded, coloured background that clips its content to the corners and casts an elevation shadow.
package androidx.cardview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class CardView extends FrameLayout {
    private final GradientDrawable mBackground = new GradientDrawable();

    public CardView(@NonNull Context context) {
        this(context, null);
    }

    public CardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float dp2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // The card attributes are read by name, where the app's own resources declare them.
        TypedArray a = attributes(attrs, "cardBackgroundColor");
        // Without the attribute the card is always white, while the real CardView chooses a light
        // or dark default from the theme; the other card attributes, such as contentPadding, are
        // ignored here.
        mBackground.setColor(a == null ? 0xFFFFFFFF : a.getColor(0, 0xFFFFFFFF));
        a = attributes(attrs, "cardCornerRadius");
        mBackground.setCornerRadius(a == null ? dp2 : a.getDimension(0, dp2));
        a = attributes(attrs, "cardElevation");
        setElevation(a == null ? dp2 : a.getDimension(0, dp2));
        setBackground(mBackground);
        setClipToOutline(true);
    }

    private TypedArray attributes(AttributeSet attrs, String name) {
        int id = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        return attrs == null || id == 0 ? null : getContext().obtainStyledAttributes(attrs, new int[]{id});
    }

    public void setRadius(float radius) {
        mBackground.setCornerRadius(radius);
        invalidateOutline();
    }

    public void setCardElevation(float elevation) {
        setElevation(elevation);
    }

    public void setCardBackgroundColor(int color) {
        mBackground.setColor(color);
    }
}
