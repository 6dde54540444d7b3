/*
 * Checks the signed-out start of LaunchActivity under Robolectric. NewLoginActivity is the only
 * fragment, and its eye icon toggles the password's masking. The tips link opens LoginTipsActivity
 * and back returns from it. The language row switches LocaleController's language.
 */
package org.telegram.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.vellalix.hilamg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.telegram.messenger.LocaleController;
import org.telegram.ui.ActionBar.ActionBarLayout;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @Test
    public void withoutUserShowsLoginTipsAndPasswordEye() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ActionBarLayout layout = activity.getActionBarLayout();
        assertTrue(layout.getLastFragment() instanceof NewLoginActivity);

        EditText password = activity.findViewById(R.id.et_password);
        ImageView eye = activity.findViewById(R.id.iv_visible);
        // Each click flips the masking: the first shows the text through
        // HideReturnsTransformationMethod, and the second masks it again.
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        eye.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        activity.findViewById(R.id.tv_tips).performClick();
        assertTrue(layout.getLastFragment() instanceof LoginTipsActivity);
        assertTrue(org.telegram.AppHarness.find(layout.getLastFragment().getFragmentView(), android.widget.TextView.class).stream()
                .anyMatch(t -> t.getText().toString().equals(activity.getString(R.string.LoginTips1))));
        // Back from the tips must leave the login screen as the single fragment on the stack.
        layout.getLastFragment().getActionBar().getBackButton().performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(layout.getLastFragment() instanceof NewLoginActivity);
        assertEquals(1, layout.fragmentsStack.size());
    }

    @Test
    public void languageRowSwitchesTheLanguageAndBack() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        String before = LocaleController.getInstance().getCurrentLocaleInfo().shortName;
        // Visits the other language and then the starting one. From "en" it expects "zh" then
        // "en", and from "zh" it expects "en" then "zh", so the test ends on the locale it found.
        for (String expected : new String[]{"zh".equals(before) ? "en" : "zh", before}) {
            View row = activity.findViewById(R.id.ll_language);
            assertTrue(row.isShown());
            row.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(expected, LocaleController.getInstance().getCurrentLocaleInfo().shortName);
        }
    }
}
