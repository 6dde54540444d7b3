/*
 * Builds a form with two text fields under an action bar whose back item closes the screen and
 * whose done item runs selectPlace. selectPlace requires a non-empty trimmed name, wraps the name
 * and address in a TL_messageMediaVenue, and hands it to the delegate if one is set. The screen
 * closes in either case. Only the title and address are set on the venue; no coordinates are
 * filled in.
 */
package org.telegram.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.LayoutHelper;

/**
 * Picks the place of a moment. The map provider's SDK is not part of this program, so the place
 * is typed in (its name and address); done hands it to the delegate as a venue and closes.
 */
public class GDLocationActivity extends BaseFragment {

    public interface AMAPLocationActivityDelegate {
        void didSelectLocation(TLRPC.MessageMedia location);
    }

    /**
     * Menu id of the done item. The back button arrives in onItemClick as -1.
     */
    private static final int done_button = 1;
    private final int type;
    private AMAPLocationActivityDelegate delegate;
    private EditText etTitle;
    private EditText etAddress;

    public GDLocationActivity(int type) {
        this.type = type;
    }

    public void setDelegate(AMAPLocationActivityDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Location", R.string.Location));
        actionBar.createMenu().addItem(done_button, LocaleController.getString("Done", R.string.Done));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    selectPlace();
                }
            }
        });
        LinearLayout layout = createVerticalLayout(context);
        int pad = AndroidUtilities.dp(20);
        layout.setPadding(pad, pad, pad, pad);
        etTitle = new EditText(context);
        etTitle.setHint(LocaleController.getString("PlaceName", R.string.PlaceName));
        layout.addView(etTitle, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        etAddress = new EditText(context);
        etAddress.setHint(LocaleController.getString("PlaceAddress", R.string.PlaceAddress));
        layout.addView(etAddress, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0, 12, 0, 0));
        return fragmentView;
    }

    private void selectPlace() {
        // Trimmed, so a name made only of spaces counts as empty and blocks the venue.
        String title = etTitle.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            // The prompt reuses the name field's hint text as its message.
            ToastUtil.show(LocaleController.getString("PlaceName", R.string.PlaceName));
            return;
        }
        TLRPC.TL_messageMediaVenue venue = new TLRPC.TL_messageMediaVenue();
        venue.title = title;
        // The address may be left empty; only the name is required.
        venue.address = etAddress.getText().toString().trim();
        if (delegate != null) {
            delegate.didSelectLocation(venue);
        }
        finishFragment();
    }
}
