/*
 * Plays the benchmark clips one at a time and gathers a per-clip result. init creates an empty
 * result and registers with the result manager. start loads the cases in the background and asks
 * the view to show its render surface, or reports a load failure. startTests calls playNextVideo,
 * which destroys the previous player and starts the first unfinished case; its completion listener
 * marks the case finished, records an item and calls playNextVideo again. When none are left, the
 * accumulated result is dispatched through the CodecResultManager singleton. The finished flags in
 * testCases are shared by playNextVideo, allPassed and the progress listener.
 */
package com.draletro.lpestimate.codec.testing;

import android.app.Activity;
import android.view.Surface;

import com.draletro.lpestimate.codec.CodecEstimateResult;
import com.draletro.lpestimate.codec.CodecResultManager;
import com.draletro.lpestimate.config.EstimatorConfig;
import com.draletro.lpestimate.player.DecodeStats;
import com.draletro.lpestimate.player.PlaybackProgress;
import com.draletro.lpestimate.player.PlaybackProgressListener;
import com.draletro.lpestimate.player.PlayerFacade;
import com.draletro.lpestimate.util.BackgroundTask;
import com.draletro.lpestimate.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : Presenter
 * </pre>
 */
public class TestCasePresenter implements CodecTestPresenter {
    private TestCaseView view;
    private Activity activity;
    private PlayerFacade player;
    /**
     * A single object per run, created in init; onComplete appends to it, so init must precede
     * startTests.
     */
    private CodecEstimateResult result;
    private Surface surface;
    /**
     * Empty until loading succeeds; if startTests ran first, allPassed would be true and an empty
     * result would be dispatched at once.
     */
    private List<TestCaseModel.TestCase> testCases = new ArrayList<>();

    /**
     * 初始化设置窗口
     */
    public TestCasePresenter(Activity activity, TestCaseView view) {
        this.activity = activity;
        this.view = view;
        if (view != null) {
            view.setPresenter(this);
        }
    }

    private CodecResultManager.ResultListener resultListener = new CodecResultManager.ResultListener() {
        @Override
        public void onResult(CodecEstimateResult result) {
        }
    };

    private CodecResultManager resultManager;

    private PlaybackProgressListener progressListener = new PlaybackProgressListener() {
        @Override
        public void onProgress(PlaybackProgress progress) {
            // The player knows only its own clip; the position among the clips is added here.
            int done = 0;
            for (TestCaseModel.TestCase testCase : testCases) {
                if (testCase.finished) {
                    done++;
                }
            }
            // Overwrites the per-clip values the player supplied with counts across all clips.
            progress.total = testCases.size();
            // E.g. 4 cases with 1 finished gives index 2 and percent 25; with 4 finished, index is
            // min(5, 4) = 4; with no cases, total 0 gives index 0 and percent 100.
            progress.index = Math.min(done + 1, progress.total);
            progress.percent = progress.total == 0 ? 100 : done * 100 / progress.total;
            if (view != null) {
                view.onProgress(progress);
            }
        }
    };

    /**
     * 播放下一个视频
     */
    private void playNextVideo() {
        Logger.log("TestCasePresenter", "playNextVideo");
        if (player != null) {
            // The old player is torn down before the next is built, and also once the last clip is
            // done.
            player.destroy();
        }
        if (!allPassed()) {
            // Picks the first unfinished case in list order; the break keeps one player at a time.
            for (TestCaseModel.TestCase testCase : testCases) {
                if (testCase.finished) {
                    continue;
                }
                //播放下一个视频
                PlayerFacade.PlayerOptions options = new PlayerFacade.PlayerBuilder()
                        .setUrl(testCase.model)
                        .setClipFps(testCase.fps)
                        .setWidth(testCase.width)
                        .setHeight(testCase.height)
                        .build();
                // The options carry the clip's model, rate and size, and the file path is set
                // separately by setUrl.
                player = PlayerFacade.create(activity, options);
                player.setUrl(testCase.path);
                player.setSurface(surface);
                // A new listener per case, so completion marks the clip that actually played.
                player.setEventListener(new TestCaseCompletionListener(testCase));
                // The progress listener, which adds the cross-clip counts, is attached here
                // through setErrorListener.
                player.setErrorListener(progressListener);
                player.start();
                break;
            }
        } else {
            //所有的视频都播放完毕，直接通知
            resultManager.dispatchResult(result);
        }
    }

    private boolean allPassed() {
        // An empty list counts as all passed.
        if (testCases != null) {
            for (TestCaseModel.TestCase testCase : testCases) {
                if (!testCase.finished) {
                    return false;
                }
            }
        }
        return true;
    }

    public class TestCaseCompletionListener implements DecodeStats {
        private TestCaseModel.TestCase testCase;

        public TestCaseCompletionListener(TestCaseModel.TestCase testCase) {
            this.testCase = testCase;
        }

        @Override
        public void onComplete() {
            // Marked before playNextVideo so the loop skips it; otherwise the same clip would be
            // replayed.
            testCase.finished = true;
            // The position is read before playNextVideo destroys this player; the level is null
            // when the size and rate pair is unmapped.
            result.addItem(new CodecEstimateResult.Item(TestCaseModel.toVideoLevel(testCase), player.getCurrentPosition()));
            //播放下一个视频
            playNextVideo();
        }

    }

    @Override
    public void startTests() {
        // Relies on setSurface having been called, which the estimator does right before.
        playNextVideo();
    }

    @Override
    public void setSurface(Surface surface) {
        Logger.log("TestCasePresenter", "configSurface..");
        this.surface = surface;
    }

    @Override
    public void init() {
        Logger.log("TestCasePresenter", "init..");
        // The same singleton the estimator listens on.
        resultManager = CodecResultManager.getInstance();
        resultManager.addListener(resultListener);
        result = new CodecEstimateResult();
    }

    @Override
    public void start() {
        //加载视频资源列表
        new BackgroundTask<List<TestCaseModel.TestCase>>() {
            @Override
            public List<TestCaseModel.TestCase> doInBackground() {
                // Test cases load only if extraction succeeds; otherwise null is returned, and
                // onSuccess then reports the load as failed, so the render view never shows.
                if (TestCaseModel.copyRawAssets(activity)) {
                    return TestCaseModel.loadTestCases(EstimatorConfig.getRawDirectory(activity));
                }
                return null;
            }

            @Override
            public void onSuccess(List<TestCaseModel.TestCase> testCases)  {
                if (testCases != null) {
                    // The loaded list replaces the empty one, and only then is the render view
                    // shown.
                    TestCasePresenter.this.testCases = testCases;
                    if (view != null) {
                        view.showRenderView();
                    }
                } else if (view != null) {
                    view.onLoadFailed();
                }
            }

            @Override
            public void onFailure() {
                if (view != null) {
                    // The estimator answers by dispatching an empty result, so a failed load still
                    // ends the run.
                    view.onLoadFailed();
                }
            }
        }.execute();
    }

    @Override
    public void destroy() {
        Logger.log("TestCasePresenter", "destroy..");
        if (player != null) {
            // Stops the current clip; testCases and result are not reset, as the estimator drops
            // this presenter after destroy.
            player.destroy();
        }
        if (resultManager != null) {
            resultManager.removeListener(resultListener);
        }
    }
}
