package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import me.welretor.model.User;
import me.welretor.ui.util.UIUtils;

/**
 * A person's initials in a circle.
 */
public class CircularPersonView extends TextView {

    public CircularPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(UIUtils.getPrimaryColor(context));
        setBackground(circle);
    }

    /**
     * Shows the user's initials with a border of the given width in pixels; a null user shows an
     * empty circle. The image URL is not loaded: the initials stand for the photo.
     */
    public void setUserData(User user, int borderWidth, String imageUrl) {
        ((GradientDrawable) getBackground()).setStroke(borderWidth, Color.WHITE);
        setText(user == null ? null : initial(user.getFirstName()) + initial(user.getLastName()));
    }

    private static String initial(String name) {
        return name == null || name.isEmpty() ? "" : name.substring(0, 1);
    }
}
