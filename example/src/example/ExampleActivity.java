package example;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import tv.belsario.api.RemoteButton;

/**
 * The example's one screen: it shows the SDK's cast icon.
 */
public class ExampleActivity extends AppCompatActivity {

    RemoteButton mCastIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mCastIcon = new RemoteButton(this);
        root.addView(mCastIcon);
        setContentView(root);
    }
}
