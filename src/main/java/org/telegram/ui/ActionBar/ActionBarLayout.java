/*
 * Holds a stack of screens and shows only the top one, as a vertical column of that screen's
 * ActionBar above its view. presentFragment pushes a screen, and closeLastFragment and
 * removeFragmentFromStack pop or drop one. Every change that can alter the top ends in
 * showLastFragment, which rebuilds the whole child tree. The host activity forwards resume, pause,
 * back presses and activity results, and these reach only the top screen. resumed records the
 * activity state, so a screen that comes to the top is resumed only while the activity is.
 */
package org.telegram.ui.ActionBar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/** The stack of screens; the last one shows, with its ActionBar above its view. */
public class ActionBarLayout extends FrameLayout {

    /**
     * Ordered bottom to top; the last entry is the one on screen. It is public, so other code can
     * read or change it directly.
     */
    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();
    protected Activity parentActivity;
    /**
     * Set by onResume and cleared by onPause; showLastFragment resumes a newly shown screen only
     * while this is true.
     */
    private boolean resumed;

    public ActionBarLayout(Context context) {
        super(context);
        // The context must be an Activity or this cast throws ClassCastException; that activity
        // builds screen views and is finished when the last screen closes.
        parentActivity = (Activity) context;
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        // A null screen, or one whose onFragmentCreate returns false, is refused before anything
        // changes, and the call returns false.
        if (fragment == null || !fragment.onFragmentCreate()) {
            return false;
        }
        BaseFragment previous = getLastFragment();
        // Binding to this layout also gives the screen its ActionBar, through
        // BaseFragment.setParentLayout.
        fragment.setParentLayout(this);
        fragmentsStack.add(fragment);
        // The new screen is added before the old one is paused or removed, so the stack never
        // empties in between. With removeLast the old screen is replaced: presenting C on [A, B]
        // gives [A, C].
        if (previous != null) {
            previous.onPause();
            if (removeLast) {
                removeFragment(previous);
            }
        }
        showLastFragment();
        return true;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    private void showLastFragment() {
        // The old container is removed first, so only the top screen is ever attached.
        removeAllViews();
        BaseFragment fragment = getLastFragment();
        if (fragment == null) {
            return;
        }
        // The screen is already bound here, so setParentLayout only creates a missing ActionBar
        // and leaves everything else alone.
        if (fragment.actionBar == null && fragment.fragmentView == null) {
            fragment.setParentLayout(this);
        }
        View view = fragment.fragmentView;
        // The result is kept only in this local; fragmentView is filled only when createView sets
        // it itself, as createVerticalLayout does.
        if (view == null) {
            view = fragment.createView(parentActivity);
        }
        LinearLayout container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        if (fragment.actionBar != null) {
            // The bar and the view may still sit in the container from an earlier call, and adding
            // a view that has a parent throws IllegalStateException, so each is detached first.
            detach(fragment.actionBar);
            container.addView(fragment.actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        if (view != null) {
            detach(view);
            container.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        }
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (resumed) {
            fragment.onResume();
        }
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Pauses, destroys and unbinds the screen before dropping it from the stack. It does not
     * refresh the display, so a caller that removes the top screen must follow with
     * showLastFragment.
     */
    private void removeFragment(BaseFragment fragment) {
        fragment.onPause();
        fragment.onFragmentDestroy();
        fragment.setParentLayout(null);
        fragmentsStack.remove(fragment);
    }

    public void closeLastFragment() {
        BaseFragment last = getLastFragment();
        if (last == null) {
            return;
        }
        // The bottom screen is never popped: closing it finishes the activity and leaves the stack
        // as it is.
        if (fragmentsStack.size() == 1) {
            parentActivity.finish();
            return;
        }
        removeFragment(last);
        showLastFragment();
    }

    public void removeFragmentFromStack(BaseFragment fragment) {
        // Removing the top screen goes through closeLastFragment, so the screen below is shown or
        // the activity finishes; a lower screen is removed without touching the display.
        if (fragment == getLastFragment()) {
            closeLastFragment();
        } else {
            removeFragment(fragment);
        }
    }

    public void removeFragmentFromStack(int index) {
        // Out-of-range indexes are ignored.
        if (index >= 0 && index < fragmentsStack.size()) {
            removeFragmentFromStack(fragmentsStack.get(index));
        }
    }

    public void rebuildAllFragmentViews(boolean last, boolean showLastAfter) {
        // Every screen loses its view and its bar; setParentLayout then gives each one a fresh
        // ActionBar, and each view is rebuilt when its screen reaches the top.
        for (BaseFragment fragment : fragmentsStack) {
            fragment.fragmentView = null;
            fragment.actionBar = null;
            fragment.setParentLayout(this);
        }
        showLastFragment();
    }

    public boolean onBackPressed() {
        BaseFragment last = getLastFragment();
        // A screen that returns true may be closed; one that returns false has handled the press
        // itself.
        if (last != null && last.onBackPressed()) {
            closeLastFragment();
        }
        // True whenever a screen exists, even if it kept the press; false only on an empty stack,
        // so the caller can handle the press.
        return last != null;
    }

    public void onResume() {
        resumed = true;
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onResume();
        }
    }

    public void onPause() {
        resumed = false;
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onActivityResultFragment(requestCode, resultCode, data);
        }
    }
}
