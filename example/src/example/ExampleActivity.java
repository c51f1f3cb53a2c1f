/*
 * Builds the example's single screen in code: a vertical layout holding the SDK's cast icon and a
 * container into which the SDK's cast bar fragment is added. The public fields keep both so other
 * code can reach them after onCreate.
 */
package example;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import tv.belsario.api.CastBarFragment;
import tv.belsario.api.RemoteButton;

/**
 * The example's one screen: it shows the SDK's cast icon and, below it, the SDK's cast bar.
 */
public class ExampleActivity extends AppCompatActivity {

    public RemoteButton mCastIcon;
    public CastBarFragment mCastBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mCastIcon = new RemoteButton(this);
        root.addView(mCastIcon);
        FrameLayout castBar = new FrameLayout(this);
        // The fragment transaction names its container by view id, so the FrameLayout needs an id
        // that generateViewId keeps apart from other generated ids.
        castBar.setId(View.generateViewId());
        root.addView(castBar);
        setContentView(root);
        mCastBar = new CastBarFragment();
        // commitNow adds the fragment at once rather than later on the looper, so mCastBar is
        // attached when onCreate returns. The container must already be in the content view set
        // above.
        getSupportFragmentManager().beginTransaction().add(castBar.getId(), mCastBar).commitNow();
    }
}
