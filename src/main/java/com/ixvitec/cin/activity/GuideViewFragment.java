/*
 * One page of the intro guide. It reads its page index from the "num" argument string and shows
 * the matching one of three images. Only on the last page, index 2, does it show the login button,
 * which opens MainActivity and finishes the hosting activity.
 */
package com.ixvitec.cin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvitec.cin.R;

public class GuideViewFragment extends Fragment {
    private int num;
    private ImageView img_main;
    private Button btn_login;
    /**
     * Indexed by num; entry 2 is the last page.
     */
    private int[] img = {
            R.drawable.y1,
            R.drawable.y2,
            R.drawable.y3
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The argument is stored as a String and parsed here; text that is missing or not numeric
        // makes parseInt throw.
        num = Integer.parseInt(getArguments().getString("num"));
        View view = inflater.inflate(R.layout.guide_view, null);
        init(view);
        return view;
    }

    private void init(View view) {
        img_main = (ImageView) view.findViewById(R.id.img_main);
        btn_login = (Button) view.findViewById(R.id.btn_login);
        // A num outside 0–2 hits default and leaves the image as the layout defines it.
        switch (num) {
            case 0:
                img_main.setImageResource(img[0]);
                break;
            case 1:
                img_main.setImageResource(img[1]);
                break;
            case 2:
                img_main.setImageResource(img[2]);
                // Only page 2 shows the button; on the other pages its visibility comes from the
                // layout.
                btn_login.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // The listener is attached on every page but can only be clicked where the button is
        // visible.
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity() ,MainActivity.class));
                getActivity().finish();
            }
        });
    }
}
