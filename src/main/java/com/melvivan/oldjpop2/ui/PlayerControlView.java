/*
 * A RelativeLayout for the player control box. No constructor inflates anything, so createView
 * must be called to inflate view_control_box into this view as its children. A second call adds a
 * second copy.
 */
package com.melvivan.oldjpop2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.melvivan.oldjpop2.R;

public class PlayerControlView extends RelativeLayout {


    public PlayerControlView(Context context) {

        super(context);

    }

    public void createView(Context context) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_control_box, this, true);

    }

    public PlayerControlView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

    }

}
