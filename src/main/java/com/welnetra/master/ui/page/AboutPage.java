/*
 * Builds an about screen as a vertical stack of a navigation bar over an inflated layout, then
 * wires the layout's buttons to statistics events and actions. The constructor assembles the views
 * and must call setupViews last, because setupViews finds its views by id among this view's
 * children. Back navigation pops the current scene from the shared SceneFactory unless
 * setTopBackListener replaces that listener. Which social button gets a click handler depends on
 * whether the locale's language code ends with zh.
 */
package com.welnetra.master.ui.page;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.base.app.App;
import com.welnetra.base.cache.InstanceCache;
import com.welnetra.master.stat.Statistics;
import com.welnetra.master.main.MainScene;
import com.welnetra.master.main.controller.SceneFactory;
import com.welnetra.master.ui.shape.ViewUtils;
import com.welnetra.master.ui.view.NavigationBar;
import com.welnetra.master.utils.SocialUtils;
import com.welnetra.master.utils.UpgradeChecker;

import mobi.dlclean.boost.R;

public class AboutPage extends SceneViewBase {

    /**
     * Vertical root holding the navigation bar and the about content; it is the only child this
     * frame adds directly.
     */
    private LinearLayout contentLayout;

    private NavigationBar navigationBar;
    private View aboutView;

    public AboutPage(Context context) {
        super(context);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        Resources res = context.getResources();

        navigationBar = new NavigationBar(context);
        // Default back action pops the top scene from the shared SceneFactory instance;
        // setTopBackListener can replace it.
        navigationBar.setLeftButtonListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                InstanceCache.getInstance(SceneFactory.class).pop();
            }
        });
        navigationBar.setTitle(res.getString(R.string.menu_about));
        // getDimension returns a float in pixels and the cast drops the fraction, so 48.6 becomes
        // a 48 px bar height.
        final int toolbarHeight = (int) res.getDimension(R.dimen.page_top_container_height);
        contentLayout.addView(navigationBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                toolbarHeight));

        //初始化
        aboutView = inflate(context, R.layout.about_page_layout, null);
        // Weight 1 lets the about content take all the height left below the fixed-height bar.
        contentLayout.addView(aboutView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.f));

        addView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Must come after the inflate and addView calls: findViewById searches this view's
        // children, so the ids would not be found before the layout is attached.
        setupViews();
    }

    /**
     * Replaces, rather than adds to, the back listener set in the constructor.
     */
    public void setTopBackListener(OnClickListener listener) {
        navigationBar.setLeftButtonListener(listener);
    }

    /**
     * Reads the language of the current configuration's locale; endsWith matches "zh" and also any
     * code that ends in those two letters.
     */
    private boolean isChineseLocale() {
        return getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }


    private void setupViews() {
        final TextView nameTextView = findViewById(R.id.app_name_and_version);
        // Joins the app name and version with one space, so a name "App" and a version "1.0" give
        // "App 1.0".
        nameTextView.setText(getContext().getString(R.string.app_name) + " " + App.getVersionName());

        final View facebookView = findViewById(R.id.about_facebook_btn);
        final View twitterView = findViewById(R.id.about_twitter_btn);
        final View googleView = findViewById(R.id.about_google_plus_btn);
        final View qqView = findViewById(R.id.about_qq_group_btn);
        final TextView upgradeView = findViewById(R.id.about_upgrade_textview);
        final TextView questionView = findViewById(R.id.about_question_textview);
        final TextView feedbackView = findViewById(R.id.about_feedback_textview);
        final TextView rateTextView = findViewById(R.id.about_rate_textview);

        // Text buttons share one background style and the social buttons below share another; each
        // call makes a separate drawable for each view.
        ViewUtils.setBackgroundKeepPadding(upgradeView, ViewUtils.createAboutButtonDrawable());
        ViewUtils.setBackgroundKeepPadding(questionView, ViewUtils.createAboutButtonDrawable());
        ViewUtils.setBackgroundKeepPadding(feedbackView, ViewUtils.createAboutButtonDrawable());
        ViewUtils.setBackgroundKeepPadding(rateTextView, ViewUtils.createAboutButtonDrawable());

        ViewUtils.setBackgroundKeepPadding(facebookView, ViewUtils.createRoundedDrawable());
        ViewUtils.setBackgroundKeepPadding(twitterView, ViewUtils.createRoundedDrawable());
        ViewUtils.setBackgroundKeepPadding(googleView, ViewUtils.createRoundedDrawable());
        ViewUtils.setBackgroundKeepPadding(qqView, ViewUtils.createRoundedDrawable());

        // No later line makes the upgrade or feedback views visible again, and the check at the
        // end keeps rate hidden, so the question entry is the only text button left visible.
        upgradeView.setVisibility(View.GONE);
        feedbackView.setVisibility(View.GONE);
        rateTextView.setVisibility(View.GONE);

        facebookView.setVisibility(View.GONE);
        twitterView.setVisibility(View.GONE);
        googleView.setVisibility(View.GONE);
        qqView.setVisibility(View.GONE);

        // Chinese locales get a click handler only on the QQ group button; other locales get
        // handlers on the Facebook, Twitter and Google Plus buttons and hide QQ again.
        if (isChineseLocale()) {
            facebookView.setVisibility(View.GONE);
            twitterView.setVisibility(View.GONE);
            googleView.setVisibility(View.GONE);
            qqView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each handler logs an AboutPage Click event labelled with its target before
                    // opening that target.
                    Statistics.trackEvent("AboutPage", "Click", "QQ");
                    SocialUtils.openQqGroup();
                }
            });
        } else {
            qqView.setVisibility(View.GONE);

            facebookView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.trackEvent("AboutPage", "Click", "Facebook");
                    SocialUtils.openFacebook();
                }
            });
            twitterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.trackEvent("AboutPage", "Click", "Twitter");
                    SocialUtils.openTwitter();
                }
            });
            googleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Statistics.trackEvent("AboutPage", "Click", "GooglePlus");
                    SocialUtils.openGooglePlus();
                }
            });
        }
        questionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.trackEvent("AboutPage", "Click", "QAClick");
                // Pushes the shared MainScene onto the scene stack, passing 14 as the scene
                // argument.
                InstanceCache.getInstance(SceneFactory.class).push(InstanceCache.getInstance(MainScene.class),
                        14);
            }
        });
        upgradeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs two events, one for the manual-check entry point and one for the click,
                // then starts the upgrade check.
                Statistics.trackEvent("Upgrade.ManualCheck", "Entry", "About");
                Statistics.trackEvent("AboutPage", "Click", "Upgrade");
                UpgradeChecker.checkUpgrade();
            }
        });
        feedbackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.trackEvent("AboutPage", "Click", "Feedback");
                SocialUtils.openFeedback(getContext());
            }
        });

        rateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Statistics.trackEvent("AboutPage", "Click", "Rate");
                SocialUtils.openRate(getContext(), true);
            }
        });

        // constant check: the rate button stays hidden
        if (!"dev".equalsIgnoreCase("gp")) {
            rateTextView.setVisibility(View.GONE);
        } else {
            rateTextView.setVisibility(View.VISIBLE);
        }
    }
}
