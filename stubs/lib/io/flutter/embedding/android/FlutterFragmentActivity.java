/*
 * Stand-in for Flutter's FlutterFragmentActivity (the Flutter embedding is not served here): an
 * activity whose Flutter view is an empty frame, as no Dart UI runs.
 */
package io.flutter.embedding.android;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

public class FlutterFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
