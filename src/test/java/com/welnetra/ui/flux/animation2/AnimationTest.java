package com.welnetra.ui.flux.animation2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Animations run on the main thread's frame source: each test starts one and lets the frames
 * come.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    private static void runFrames(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Records each stepped value and whether the run ended, and how.
     */
    private static class Recorder extends TransitionListener {
        final List<Integer> values = new ArrayList<>();
        int ends;
        int repeats;
        boolean canceled;

        @Override
        public void onRepeat(Transition transition) {
            repeats++;
        }

        @Override
        public void onStep(Transition transition) {
            values.add(((ValueAnimation) transition).getIntValue());
        }

        @Override
        public void onEnd(Transition transition, boolean interrupted) {
            ends++;
            canceled = interrupted;
        }
    }

    @Test
    public void valueAnimationRunsToItsEndValue() {
        Recorder recorder = new Recorder();
        ValueAnimation animation = ValueAnimation.ofFloat().setFrom(10).setTo(110).setDuration(300);
        animation.addListener(recorder);

        animation.start();
        runFrames(1000);

        assertEquals(110, animation.getIntValue());
        // A copy given its own end value leaves the original's alone.
        animation.clone().setTo(0);
        assertEquals(110, animation.getIntValue());
        assertEquals(1, recorder.ends);
        assertEquals(false, recorder.canceled);
        // Frame by frame from the start value, forward only, through values in between.
        assertEquals(Integer.valueOf(10), recorder.values.get(0));
        assertTrue(recorder.values.size() > 3);
        for (int i = 1; i < recorder.values.size(); i++) {
            assertTrue(recorder.values.get(i) > recorder.values.get(i - 1));
        }
    }

    @Test
    public void reversedSetRunsEachChildBackToItsStart() {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        ValueAnimation a = ValueAnimation.ofFloat().setFrom(0).setTo(100).setDuration(200);
        ValueAnimation b = ValueAnimation.ofFloat().setFrom(50).setTo(-50).setDuration(400);
        a.addListener(first);
        b.addListener(second);
        AnimationSet2 set = AnimationSet2.sequence(a, b).setLoop(true);

        set.start();
        runFrames(1500);

        // Backward, each child starts at its end value and settles on its start value.
        assertEquals(Integer.valueOf(100), first.values.get(0));
        assertEquals(0, a.getIntValue());
        assertEquals(Integer.valueOf(-50), second.values.get(0));
        assertEquals(50, b.getIntValue());
        assertEquals(1, first.ends);
        assertEquals(1, second.ends);
    }

    @Test
    public void setWaitsThenLendsItsLengthToAChildWithoutOne() {
        final ValueAnimation own = ValueAnimation.ofFloat().setFrom(0).setTo(100).setDuration(100);
        final ValueAnimation lent = ValueAnimation.ofFloat().setFrom(0).setTo(100);
        final long start = SystemClock.uptimeMillis();
        final long[] ownEnd = new long[1];
        final int[] lentThen = new int[1];
        own.addListener(new TransitionListener() {
            @Override
            public void onUpdate(Transition transition) {
                ownEnd[0] = SystemClock.uptimeMillis() - start;
                lentThen[0] = lent.getIntValue();
            }
        });
        // On a set, setStride is the length and setOrder the wait before the run.
        AnimationSet2.sequence(own, lent).setStride(400).setOrder(200).start();
        runFrames(1500);

        // own ends 200 + 100 after the start, when lent is a quarter through its 400.
        assertTrue("own ended at " + ownEnd[0], ownEnd[0] >= 290 && ownEnd[0] < 400);
        assertTrue("lent was at " + lentThen[0], lentThen[0] > 10 && lentThen[0] < 45);
        assertEquals(100, lent.getIntValue());
    }

    @Test
    public void stoppedAnimationEndsWhereItIsAndReportsTheStop() {
        final Recorder recorder = new Recorder();
        final ValueAnimation animation = ValueAnimation.ofFloat().setFrom(0).setTo(1000).setDuration(1000);
        animation.addListener(recorder);
        animation.addListener(new TransitionListener() {
            @Override
            public void onStep(Transition transition) {
                if (animation.getIntValue() >= 300) {
                    animation.stop();
                }
            }
        });

        animation.start();
        runFrames(2000);

        int stoppedAt = animation.getIntValue();
        assertTrue("stopped at " + stoppedAt, stoppedAt >= 300 && stoppedAt < 1000);
        assertEquals(stoppedAt, (int) recorder.values.get(recorder.values.size() - 1));
        assertEquals(1, recorder.ends);
        assertEquals(true, recorder.canceled);
    }

    @Test
    public void propertyAnimatorMovesTheViewFromWhereItStands() {
        final View view = new View(RuntimeEnvironment.getApplication());
        view.setTranslationY(40f);
        // Property 2 of the transform handlers is the y offset; the start is read from the view.
        final List<Float> offsets = new ArrayList<>();
        AnimatorSet animator = AnimatorSet.createFor(2, view).setFallback(-60f).setOrder(250)
                .addListener2(new TransitionListener() {
                    @Override
                    public void onStep(Transition transition) {
                        offsets.add(view.getTranslationY());
                    }
                });

        animator.start();
        runFrames(1000);

        assertEquals(40f, offsets.get(0), 0.001f);
        boolean between = false;
        for (float offset : offsets) {
            between |= offset < 40f && offset > -60f;
        }
        assertTrue(offsets.toString(), between);
        assertEquals(-60f, view.getTranslationY(), 0.001f);
    }

    @Test
    public void backwardRepeatsEachPlayTheWholeRun() {
        Recorder recorder = new Recorder();
        ValueAnimation animation = ValueAnimation.ofFloat().setFrom(0).setTo(100).setDuration(200);
        animation.addListener(recorder);
        // setLoop runs it backward, setSpeed repeats it twice: three runs from 100 down to 0.
        animation.setLoop(true);
        animation.setSpeed(2);

        animation.start();
        runFrames(2000);

        int runs = 1;
        int between = 0;
        for (int i = 1; i < recorder.values.size(); i++) {
            runs += recorder.values.get(i) > recorder.values.get(i - 1) ? 1 : 0;
            between += recorder.values.get(i) > 0 && recorder.values.get(i) < 100 ? 1 : 0;
        }
        assertEquals(recorder.values.toString(), 3, runs);
        assertTrue(recorder.values.toString(), between > 24);
        assertEquals(0, animation.getIntValue());
        assertEquals(1, recorder.ends);
        assertEquals(2, recorder.repeats);
    }
}
