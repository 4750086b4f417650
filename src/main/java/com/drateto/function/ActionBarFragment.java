/*
 * Inflates the image-button action bar as the header: the left button shows the menu drawable and
 * toggles the host's menu, the text view becomes the title, and the right button is shown as the
 * alert button.
 */
package com.drateto.function;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class ActionBarFragment extends SubscriptionPrefectureFragment {
    @Override
    protected void inflateContent(LayoutInflater inflater, ViewGroup container) {
        headerView = inflater.inflate(R.layout.actionbar_normal_v2_image_button, container, false);

        bottomView = (Button) headerView.findViewById(R.id.left);
        bottomView.setBackgroundResource(R.drawable.btn_menu);

        bottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.toggleMenu();
            }
        });

        titleView = (TextView) headerView.findViewById(R.id.text);

        alertButton = headerView.findViewById(R.id.right);
        alertButton.setVisibility(View.VISIBLE);
    }

}
