/*
 * Shows three rows for one privacy key and keeps the check mark in step with the server. On
 * opening it asks for the current rule, and each tap sends a new one. Both replies pass through
 * onRules, which stores the rule the server returns and redraws the rows, so the mark moves only
 * when the server answers.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.vellalix.hilamg.R;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.support.util.ToastUtil;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Cells.TextCell;

/**
 * Who may see the privacy item named by the key (0: the online state): everybody, contacts or
 * nobody, as kept on the server; a tap stores the choice there.
 */
public class PrivacyControlActivity extends BaseFragment {

    private final int key;
    /**
     * Row index equals the rule value: 0 everybody, 1 contacts, 2 nobody.
     */
    private final TextCell[] cells = new TextCell[3];
    /**
     * Stays -1 until the first answer, so no row is checked.
     */
    private int rule = -1;

    public PrivacyControlActivity(int key) {
        this.key = key;
    }

    @Override
    public View createView(Context context) {
        // The title is the online-state one whatever the key.
        createBackActionBar(LocaleController.getString("PrivacyOnlineState", R.string.PrivacyOnlineState));
        LinearLayout layout = createVerticalLayout(context);
        for (int i = 0; i < cells.length; i++) {
            // Copies the loop index so each listener sends its own rule.
            int choice = i;
            cells[i] = new TextCell(context);
            cells[i].setOnClickListener(v -> setRule(choice));
            layout.addView(cells[i]);
        }
        // Draws the labels before any reply, all unchecked.
        updateCells();
        TLRPC.TL_account_getPrivacy req = new TLRPC.TL_account_getPrivacy();
        req.key = key;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> onRules(response, error));
        return fragmentView;
    }

    private void setRule(int choice) {
        TLRPC.TL_account_setPrivacy req = new TLRPC.TL_account_setPrivacy();
        req.key = key;
        req.rule = choice;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> onRules(response, error));
    }

    private void onRules(Object response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            // Any other reply, including a null response on error, shows UnknownError and keeps
            // the previous mark.
            if (response instanceof TLRPC.TL_account_privacyRules) {
                rule = ((TLRPC.TL_account_privacyRules) response).rule;
                updateCells();
            } else {
                ToastUtil.show(LocaleController.getString("UnknownError", R.string.UnknownError));
            }
        });
    }

    private void updateCells() {
        String[] names = {LocaleController.getString("PrivacyEverybody", R.string.PrivacyEverybody),
                LocaleController.getString("PrivacyContacts", R.string.PrivacyContacts),
                LocaleController.getString("PrivacyNobody", R.string.PrivacyNobody)};
        for (int i = 0; i < cells.length; i++) {
            // The last argument draws a divider under every row but the last.
            cells[i].setTextAndValue(names[i], rule == i ? "✓" : "", i < cells.length - 1);
        }
    }
}
