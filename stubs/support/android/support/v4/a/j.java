/*
 * Stand-in for the support library's Fragment (ProGuard-renamed to android.support.v4.a.j): hands
 * on to the framework's android.app.Fragment. The app overrides the renamed lifecycle methods
 * a(...) onCreateView, e onActivityCreated, j onStart, k onResume and m onStop.
 */
package android.support.v4.a;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class j extends Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void e(Bundle savedInstanceState) {
    }

    public void j() {
    }

    public void k() {
    }

    public void m() {
    }

    /** getActivity() */
    public final k c() {
        return (k) getActivity();
    }

    /** getContext() */
    public final Context b() {
        return getActivity();
    }

    /** startActivity(Intent) */
    public void a(Intent intent) {
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        e(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        j();
    }

    @Override
    public void onResume() {
        super.onResume();
        k();
    }

    @Override
    public void onStop() {
        super.onStop();
        m();
    }

    /**
     * The framework's FragmentManager takes animators, while the app's transitions are tween
     * anims: play the tween on the view and give the manager a plain animator of the same length.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        if (nextAnim == 0 || getView() == null) {
            return null;
        }
        Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        getView().startAnimation(animation);
        return ValueAnimator.ofFloat(0f, 1f).setDuration(animation.getDuration());
    }
}
