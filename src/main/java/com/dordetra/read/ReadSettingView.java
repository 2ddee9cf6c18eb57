/*
 * Bottom settings overlay for the novel reader, built as a FrameLayout that stacks three inflated
 * panels: a footer with chapter jump slider, previous/next, catalog and day/night toggle; a detail
 * panel for font size, line spacing and typeface; and a brightness and background panel.
 * changeBottomSettingView keeps at most one panel visible, and showSetMenu is the entry point for
 * showing or hiding the menu. Every setting is read from and written to the default
 * SharedPreferences and mirrored into global Constants fields, then reported to the host through
 * OnReadSettingListener so it can redraw the page. setDataFactory must be called before the menu
 * is used, because the reading status and chapter list are dereferenced without null checks.
 * Manual brightness pairs slider position p with window brightness p + 20 on a 0..255 scale.
 */
package com.dordetra.read;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordetra.Constants;
import com.dordetra.R;
import com.dordetra.ui.activity.ReadingActivity;
import com.dordetra.util.NetworkUtils;
import com.dordetra.util.QGLog;
import com.dordetra.util.ResourceUtil;
import com.dordetra.util.StatServiceUtils;
import com.dordetra.util.TypefaceUtils;

import java.io.File;
import java.text.NumberFormat;

/**
 * 阅读器设置模式选择
 */

public class ReadSettingView extends FrameLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Brightness code casts this to Activity without a check, so the view must be built with an
     * Activity context; several paths also test for ReadingActivity before calling into it.
     */
    private Context mContext;
    /**
     * Chapter jump slider whose position is a percentage of the chapter index range
     * 0..chapterCount-1.
     */
    private SeekBar jump_progressbar;

    /**
     * Manual brightness slider; initView sets its max to 235, and the code pairs position p with
     * window brightness p + 20, so the slider spans 20..255.
     */
    private SeekBar bright_manager_progressbar;
    private RadioGroup reading_bg_radiogroup;
    private RadioGroup reading_space_radiogroup;

    private RadioGroup reading_typeface_radiogroup;
    private RadioButton reading_typeface1;
    private RadioButton reading_typeface2;

    private RadioButton reading_typeface3;

    private RadioButton reading_space_0_2;
    private RadioButton reading_space_1_0;
    private RadioButton reading_space_1_5;

    private RadioButton reading_space_default;
    private TextView novel_txtOverlay_chapter;
    // 小说当前进度
    private TextView novel_txtOverlay_sequence;
    private TextView tv_text_size;
    private TextView tv_text_space;
    private TextView tv_typeface;
    private LinearLayout novel_jump_linear;
    private ImageView novel_jump_next;
    private ImageView novel_jump_previous;
    private ImageView read_setting_more;
    private ImageView read_catalog;
    private ImageView act_novel_decrease_btn;
    private ImageView act_novel_increase_btn;


    // reading_brightness
    private ImageView reading_brightness_up;
    private ImageView reading_brightness_down;

    // 白天黑夜切换
    private ImageView iv_day_night;


    /**
     * Panels are inflated in initView and added to this FrameLayout; changeBottomSettingView keeps
     * at most one of the three visible.
     */
    private View novel_foot_options;
    private View read_setting_detail;

    private View view_bright_mode;


    // IReadDataFactory
    private IReadDataFactory dataFactory;

    ///////////////阅读模式//////////////
    private ImageView tv_bright_night;
    //////////////屏幕亮度///////////////
    private LinearLayout bright_layout;
    private FrameLayout ff_read_nightmode_view_layout;
    private ImageView read_nightmode_view;
    private Resources resources;
    /**
     * sp is the default preference file holding every reader setting this view reads or writes.
     */
    private SharedPreferences sp, modeSp;
    //////////////系统亮度/////////////
    private Button btn_bright_system;
    // 设置菜单
    static final int SETTING_OPTION = 0x1;
    static final int SETTING_DETAIL = 0x2;
    static final int SETTING_BRIGHT_MODE = 0x3;
    // 自定义阅读间距
    static final int SETTING_SPACE_CUSTOM = 0x4;
    /**
     * Footer enter and exit animations, loaded once in initView and reused on every show and hide.
     */
    private Animation popUpInAnimation;
    private Animation popDownOutAnimation;
    /**
     * Host callbacks; every call site checks for null before use.
     */
    private OnReadSettingListener listener;
    private long time;
    /**
     * Reading position shared with the host, supplied by setDataFactory; its sequence,
     * chapterCount, offset and novel_progress are read and written here without null checks.
     */
    private ReadStatus readStatus;
    /**
     * True while brightness follows the system; changed only by initView and
     * setBrightnessBackground, and kept in step with the stored auto_brightness flag by the
     * callers of the latter.
     */
    private boolean autoBrightness;
    /**
     * True when the stored spacing values don't match a preset button, in which case the spacing
     * radio group shows nothing checked.
     */
    boolean isCustomReadingSpace;

    public ReadSettingView(Context context) {
        super(context);
        // Each constructor binds views in initView before initListener attaches listeners, so
        // radio checks made while loading settings don't fire onCheckedChanged.
        initView(context);
        initListener();
    }

    public ReadSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListener();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ReadSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListener();
    }


    /**
     * No OnReadSettingListener can be set yet while this runs, so the changeMode calls it triggers
     * reach no listener.
     */
    private void initView(Context context) {
        mContext = context;
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        modeSp = mContext.getSharedPreferences("config", Context.MODE_PRIVATE);

        resources = getResources();
        // Defaults to true, so with nothing stored the reader starts by following the system
        // brightness.
        boolean isAutoBrightness = sp.getBoolean("auto_brightness", true);
        // Loads the stored page mode into the global field for the rest of the reader, with 2 when
        // nothing is stored.
        Constants.PAGE_MODE = sp.getInt("page_mode", 2);
        if (isAutoBrightness) {
            autoBrightness = true;
        } else {
            autoBrightness = false;
        }

        // Inflated with a null parent, so each root's XML layout attributes are not applied;
        // addView gives each panel FrameLayout's default parameters.
        novel_foot_options = LayoutInflater.from(context).inflate(R.layout.reading_foot_options, null);
        read_setting_detail = LayoutInflater.from(context).inflate(R.layout.read_setting_detail, null);
        view_bright_mode = LayoutInflater.from(context).inflate(R.layout.view_read_setting_bright_mode, null);

        ////////////////novel_foot_options///////////////
        tv_bright_night = novel_foot_options.findViewById(R.id.read_bright_night);
        read_catalog = novel_foot_options.findViewById(R.id.read_catalog);
        novel_jump_next = novel_foot_options.findViewById(R.id.novel_jump_next);
        novel_jump_linear = novel_foot_options.findViewById(R.id.novel_jump_linear);
        /*小说当前章节*/
        novel_txtOverlay_chapter = novel_foot_options.findViewById(R.id.novel_txtOverlay_chapter);
        // 小说当前进度
        novel_txtOverlay_sequence = novel_foot_options.findViewById(R.id.novel_txtOverlay_sequence);
        novel_jump_previous = novel_foot_options.findViewById(R.id.novel_jump_previous);
        jump_progressbar = novel_foot_options.findViewById(R.id.jump_progressbar);
        read_setting_more = novel_foot_options.findViewById(R.id.read_setting_more);
        iv_day_night = novel_foot_options.findViewById(R.id.iv_day_night);
        // Icon resource is looked up by ResourceUtil for the current resource mode; setMode
        // reloads it later.
        iv_day_night.setBackgroundResource(ResourceUtil.getResourceId(mContext, 1, "_ic_switch"));
        ////////////////set_foot_options///////////////
        act_novel_decrease_btn = read_setting_detail.findViewById(R.id.act_novel_decrease_btn);
        act_novel_increase_btn = read_setting_detail.findViewById(R.id.act_novel_increase_btn);
        reading_space_radiogroup = read_setting_detail.findViewById(R.id.reading_space_radiogroup);
        reading_space_0_2 = read_setting_detail.findViewById(R.id.reading_space_0_2);
        reading_space_default = read_setting_detail.findViewById(R.id.reading_space_default);
        reading_space_1_0 = read_setting_detail.findViewById(R.id.reading_space_1_0);
        reading_typeface_radiogroup = read_setting_detail.findViewById(R.id.reading_typeface_radiogroup);
        reading_typeface1 = read_setting_detail.findViewById(R.id.reading_typeface1);
        reading_typeface3 = read_setting_detail.findViewById(R.id.reading_typeface3);
        tv_text_size = read_setting_detail.findViewById(R.id.tv_text_size);
        tv_text_space = read_setting_detail.findViewById(R.id.tv_text_space);
        tv_typeface = read_setting_detail.findViewById(R.id.tv_typeface);
        ////////////////view_bright_mode///////////////
        reading_bg_radiogroup = view_bright_mode.findViewById(R.id.reading_bg_radiogroup);
        bright_layout = view_bright_mode.findViewById(R.id.bright_layout);
        read_nightmode_view = view_bright_mode.findViewById(R.id.read_nightmode_view);
        reading_brightness_down = view_bright_mode.findViewById(R.id.reading_brightness_down);
        reading_brightness_up = view_bright_mode.findViewById(R.id.reading_brightness_up);
        bright_manager_progressbar = view_bright_mode.findViewById(R.id.bright_manager_progressbar);
        btn_bright_system = view_bright_mode.findViewById(R.id.btn_bright_system);
        ff_read_nightmode_view_layout = view_bright_mode.findViewById(R.id.ff_read_nightmode_view_layout);


        // Children added later draw on top, so the footer is drawn above the other two panels
        // where they overlap.
        addView(read_setting_detail);
        addView(view_bright_mode);
        addView(novel_foot_options);

        // Start with every panel hidden; showSetMenu reveals the footer.
        changeBottomSettingView(-1);

        popUpInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pop_up_in);
        popDownOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.pop_down_out);
        // 235 plus the 20 offset gives a top window brightness of 255.
        bright_manager_progressbar.setMax(235);
        // The manual level is applied first; when auto mode is on, openSystemLight then hands
        // brightness back to ReadingActivity and restyles the system button.
        setScreenBright();
        if (autoBrightness) {
            // 系统亮度
            openSystemLight();
        }
        // 阅读器行间距 段落间距 上下左右边距
        NumberFormat numFormat = NumberFormat.getNumberInstance();
        numFormat.setMaximumFractionDigits(2);
        Constants.READ_INTERLINEAR_SPACE = sp.getInt("read_interlinear_space", 3) * 0.1f + 0.2f;
        try {
            Constants.READ_INTERLINEAR_SPACE = Float.valueOf(numFormat.format(Constants.READ_INTERLINEAR_SPACE));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        QGLog.d("ReadSettingView", "Constants.READ_INTERLINEAR_SPACE " + Constants.READ_INTERLINEAR_SPACE);
        // Same encoding; the default 8 gives 1.0, the paragraph spacing isCustomSpaceSetted
        // expects for a preset.
        Constants.READ_PARAGRAPH_SPACE = sp.getInt("read_paragraph_space", 8) * 0.1f + 0.2f;
        try {
            Constants.READ_PARAGRAPH_SPACE = Float.valueOf(numFormat.format(Constants.READ_PARAGRAPH_SPACE));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Top margin defaults to 45 here while the preset written by setInterLinearSpaceMode is
        // 32, so with no stored top value isCustomSpaceSetted reports custom spacing and clears
        // the spacing buttons.
        Constants.READ_CONTENT_PAGE_TOP_SPACE = sp.getInt("read_content_page_top_space", 45);
        Constants.READ_CONTENT_PAGE_LEFT_SPACE = sp.getInt("read_content_page_left_space", 16);
        // Runs after all four spacing values are loaded, since it compares them together.
        isCustomSpaceSetted();
        // 初始化字体
        initTypeFace();
        initShowCacheState();
    }

    private void initTypeFace() {
        // Checks the radio matching the stored typeface, defaulting to FANGZHENG_SONG; the
        // light-song type and any unlisted value leave the group unchecked. The write-back stores
        // the value just read, so an unset preference gets the default saved explicitly.
        Constants.READ_TYPEFACE_TYPE = sp.getInt("read_typeface_type", TypefaceUtils.TYPEFACE_FANGZHENG_SONG);
        SharedPreferences.Editor edit = sp.edit();
        if (Constants.READ_TYPEFACE_TYPE != TypefaceUtils.TYPEFACE_FANGZHENG_LIGHT_SONG) {
            if (Constants.READ_TYPEFACE_TYPE == TypefaceUtils.TYPEFACE_FANGZHENG_SONG) {
                reading_typeface_radiogroup.check(R.id.reading_typeface1);
                edit.putInt("read_typeface_type", TypefaceUtils.TYPEFACE_FANGZHENG_SONG);
            } else if (Constants.READ_TYPEFACE_TYPE == TypefaceUtils.TYPEFACE_SYSTEM) {
                reading_typeface_radiogroup.check(R.id.reading_typeface3);
                edit.putInt("read_typeface_type", TypefaceUtils.TYPEFACE_SYSTEM);
            }
        }
        edit.apply();
    }

    private void setScreenBright() {
        // A stored slider position p gives window brightness p + 20, e.g. 100 gives 120; with
        // nothing stored (-1) the system brightness captured by ReadingActivity is used, raised to
        // at least 20.
        int screenbright = sp.getInt("screen_bright", -1);
        if (screenbright >= 0) {
            setScreenBrightness((Activity) mContext, screenbright + 20);
        } else {
            if (ReadingActivity.mSystemBrightness >= 20) {
                setScreenBrightness((Activity) mContext, ReadingActivity.mSystemBrightness);
            } else {
                setScreenBrightness((Activity) mContext, 20);
            }
        }
    }

    /**
     * This is the inverse of setScreenBright. System brightness 120 shows as progress 100, and a
     * system value below 20 shows as progress 0.
     */
    private void setSreenBrightProgress() {
        int screenbright = sp.getInt("screen_bright", -1);
        // A stored value is already a slider position and is used as is.
        if (screenbright >= 0) {
            bright_manager_progressbar.setProgress(screenbright);
        } else {
            if (ReadingActivity.mSystemBrightness >= 20) {
                bright_manager_progressbar.setProgress(ReadingActivity.mSystemBrightness - 20);
            } else {
                bright_manager_progressbar.setProgress(0);
            }
        }
    }

    /**
     * 显示菜单
     *
     * @param show
     */
    public void showSetMenu(boolean show) {
        if (show) {
            // 阅读器底部view
            if (Constants.FONT_SIZE > 10) {
                act_novel_decrease_btn.setEnabled(true);
            } else {
                act_novel_decrease_btn.setEnabled(false);
            }
            if (Constants.FONT_SIZE < 30) {
                act_novel_increase_btn.setEnabled(true);
            } else {
                act_novel_increase_btn.setEnabled(false);
            }
            if (novel_foot_options != null) {
                novel_foot_options.startAnimation(popUpInAnimation);
                novel_foot_options.setVisibility(VISIBLE);
            }
            if (novel_jump_linear != null) {
                // Guards against division by zero for one-chapter books and keeps progress within
                // 0..100; e.g. 11 chapters at sequence 5 gives 5 * 100 / 10 = 50. A negative
                // sequence counts as 0.
                if ((readStatus.chapterCount - 1) > 0 && (readStatus.chapterCount - 1) >= readStatus.sequence) {
                    int index = Math.max(readStatus.sequence, 0);
                    jump_progressbar.setProgress(index * 100 / (readStatus.chapterCount - 1));
                } else {
                    jump_progressbar.setProgress(0);
                }
                showChapterProgress();
            }
        } else {
            // The exit animation runs only if the footer is on screen; all panels are then set
            // GONE straight away.
            if (novel_foot_options != null && novel_foot_options.isShown()) {
                novel_foot_options.startAnimation(popDownOutAnimation);
            }
            changeBottomSettingView(-1);
        }
    }

    private void showChapterProgress() {
        // Sequence is zero-based, so the label shows sequence + 1 over chapterCount, e.g. sequence
        // 4 of 20 shows 5/20章; a null or empty chapter name clears the title.
        if (novel_txtOverlay_chapter != null) {
            novel_txtOverlay_chapter.setText(TextUtils.isEmpty(readStatus.chapterName) ? "" : readStatus.chapterName);
        }
        if (novel_txtOverlay_sequence != null) {
            novel_txtOverlay_sequence.setText((readStatus.sequence + 1) + "/" + readStatus.chapterCount + "章");
        }
    }

    private void initListener() {
        // Every click, check and slider move is routed to the three handler methods of this class.
        read_catalog.setOnClickListener(this);
        tv_bright_night.setOnClickListener(this);
        novel_jump_previous.setOnClickListener(this);
        novel_jump_next.setOnClickListener(this);
        act_novel_decrease_btn.setOnClickListener(this);
        act_novel_increase_btn.setOnClickListener(this);
        btn_bright_system.setOnClickListener(this);
        read_nightmode_view.setOnClickListener(this);
        reading_brightness_down.setOnClickListener(this);
        reading_brightness_up.setOnClickListener(this);
        bright_manager_progressbar.setOnSeekBarChangeListener(this);
        jump_progressbar.setOnSeekBarChangeListener(this);
        reading_bg_radiogroup.setOnCheckedChangeListener(this);
        reading_space_radiogroup.setOnCheckedChangeListener(this);
        reading_typeface_radiogroup.setOnCheckedChangeListener(this);
        ff_read_nightmode_view_layout.setOnClickListener(this);
        read_setting_more.setOnClickListener(this);
        bright_layout.setOnClickListener(this);
        iv_day_night.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_novel_decrease_btn:
                decreaseFont();
                break;
            case R.id.act_novel_increase_btn:
                increaseFont();
                break;
            case R.id.novel_jump_previous:
                // 上一章
                StatServiceUtils.statReadPageFlipbtn(mContext);
                if (listener != null) {
                    listener.onJumpPreChapter();
                }
                break;
            case R.id.novel_jump_next:
                // 下一章
                StatServiceUtils.statReadPageFlipbtn(mContext);
                if (listener != null) {
                    listener.onJumpNextChapter();
                }
                break;
            case R.id.read_catalog:
                // 目录
                StatServiceUtils.statReadPageCatalog(mContext);
                if (listener != null) {
                    listener.onReadCatalog();
                }
                break;
            case R.id.read_setting_more:
                // 更多
                changeBottomSettingView(SETTING_DETAIL);
                break;
            case R.id.read_bright_night:
                // 亮度
                changeBottomSettingView(SETTING_BRIGHT_MODE);
                break;
            case R.id.iv_day_night:
                changeNightMode2();
                break;
            case R.id.btn_bright_system:
                changeSystemLight();
                break;
            case R.id.reading_brightness_down:
            case R.id.reading_brightness_up:
                // Leaving auto mode first restores the saved manual level and slider position, so
                // the step starts from that value.
                if (autoBrightness) closeSystemLight();
                // Steps of 20 on the 0..235 slider; SeekBar clamps at both ends. The new level is
                // applied and onStopTrackingTouch is called directly so it is saved as if a drag
                // had ended.
                bright_manager_progressbar.incrementProgressBy(v.getId() == R.id.reading_brightness_up ? 20 : -20);
                setScreenBrightness((Activity) mContext, bright_manager_progressbar.getProgress() + 20);
                onStopTrackingTouch(bright_manager_progressbar);
                break;
            default:
                break;
        }
    }

    // 单独切换白天黑夜模式
    public final void changeNightMode2() {
        // Toggles between the current background mode and a partner, remembering the way back
        // under the key "<mode>_change_form". E.g. from mode 3 with nothing stored,
        // getDefaultChangeMode gives 6, "6_change_form" = 3 is saved and mode 6 applied; the next
        // toggle reads 3 from "6_change_form", saves "3_change_form" = 6 and returns to mode 3. A
        // stored 0 counts as no pairing.
        StatServiceUtils.statReadPageNightMode(mContext);
        int read_mode;
        if (sp.getInt(Constants.MODE + "_change_form", 0) == 0) {
            read_mode = getDefaultChangeMode();
        } else {
            read_mode = sp.getInt((Constants.MODE + "_change_form"), 0);
        }
        // Written before switching, keyed by the target mode, so the reverse toggle can find the
        // mode it came from.
        sp.edit().putInt(read_mode + "_change_form", Constants.MODE).apply();
        setNovelMode(read_mode);
    }

    public int getDefaultChangeMode() {
        // Partner for a mode with no stored pairing: mode 6 pairs with 1, every other mode with 6.
        int default_change_mode = 6;
        switch (Constants.MODE) {
            case 6:
                default_change_mode = 1;
                break;
            default:
                break;
        }
        return default_change_mode;
    }

    private void changeSystemLight() {
        StatServiceUtils.statReadPageFollowSystem(mContext);
        // Flips between system-following and manual brightness based on the current flag.
        if (autoBrightness) {
            closeSystemLight();
        } else {
            openSystemLight();
        }
    }

    private void openSystemLight() {
        // Restyles the button and saves the flag before ReadingActivity takes over brightness.
        setBrightnessBackground(true);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("auto_brightness", true);
        edit.apply();
        if (mContext instanceof ReadingActivity) {
            ((ReadingActivity) mContext).restoreBrightness();
        }
        // Default 10 rather than -1, and only positive values are applied, so the slider keeps
        // showing the last manual level while auto mode is on; a stored 0 leaves the slider where
        // it is.
        int screenbright = sp.getInt("screen_bright", 10);
        if (screenbright > 0) {
            bright_manager_progressbar.setProgress(screenbright);
        }
    }

    public void setSystemLightLowest() {
        // Window brightness 40 with slider 20 follows the p + 20 pairing; nothing is saved and the
        // auto flag is untouched.
        setScreenBrightness((Activity) mContext, 40);
        bright_manager_progressbar.setProgress(20);
    }

    private void closeSystemLight() {
        // Turns auto mode off, then reapplies the saved manual brightness and moves the slider to
        // match it.
        setBrightnessBackground(false);
        if (mContext instanceof ReadingActivity) {
            ((ReadingActivity) mContext).setReaderDisplayBrightness();
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("auto_brightness", false);
        edit.commit();
        setScreenBright();
        setSreenBrightProgress();
    }

    /**
     * 修改字体大小
     */
    private final void decreaseFont() {
        // Steps by 2 and stops at 10, re-enabling increase when leaving 30; e.g. 12 becomes 10 and
        // disables decrease. The offset is saved before onRedrawPage and restored after it, so any
        // change the redraw makes to readStatus.offset is undone and the reading position is kept.
        if (Constants.FONT_SIZE > 10) {
            if (Constants.FONT_SIZE == 30) {
                act_novel_increase_btn.setEnabled(true);
            }
            Constants.FONT_SIZE -= 2;
            if (Constants.FONT_SIZE <= 10) {
                act_novel_decrease_btn.setEnabled(false);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("novel_font_size", Constants.FONT_SIZE);
            editor.commit();
            int temp_offset = readStatus.offset;
            if (listener != null) {
                listener.onRedrawPage();
            }
            readStatus.offset = temp_offset;
        }
    }

    private final void increaseFont() {
        // Mirror of decreaseFont: 28 becomes 30 and disables increase, leaving 10 re-enables
        // decrease, and the offset is kept across the redraw.
        if (Constants.FONT_SIZE < 30) {
            if (Constants.FONT_SIZE == 10) {
                act_novel_decrease_btn.setEnabled(true);
            }

            Constants.FONT_SIZE += 2;
            if (Constants.FONT_SIZE >= 30) {
                act_novel_increase_btn.setEnabled(false);
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("novel_font_size", Constants.FONT_SIZE);
            editor.commit();
            int temp_offset = readStatus.offset;

            if (listener != null) {
                listener.onRedrawPage();
            }
            readStatus.offset = temp_offset;
        }
    }


    public void initShowCacheState() {
        // Restores the stored background mode, default 1. When ResourceUtil.mode is "night", only
        // a stored 6 is applied and any other stored mode is left unapplied.
        int content_mode = sp.getInt("content_mode", 1);
        if ("night".equals(ResourceUtil.mode)) {
            if (content_mode == 6) {
                setNovelMode(6);
            }
        } else {
            setNovelMode(content_mode);
        }

    }

    public void changeChapter() {
        // Moves the jump slider only while it is on screen and the book has more than one chapter,
        // using the same percentage as showSetMenu, then refreshes the labels either way.
        if (jump_progressbar != null && jump_progressbar.isShown() && (readStatus.chapterCount - 1) != 0) {
            int index = Math.max(readStatus.sequence, 0);
            jump_progressbar.setProgress(index * 100 / (readStatus.chapterCount - 1));
        }
        showChapterProgress();
    }


    public void setNovelMode(int id) {
        // Sets the global mode, notifies the listener, saves content_mode and checks the matching
        // background button; ids outside 1..6 do nothing. Once listeners are attached, a check
        // that changes the selection fires onCheckedChanged, which calls this method again with
        // the same id; that second check targets the already checked button, which RadioGroup
        // ignores, so the loop ends, and a change made from code reaches onChangeMode twice.
        SharedPreferences.Editor editor = sp.edit();
        switch (id) {
            case 1:
                Constants.MODE = 1;
                changeMode(1);
                editor.putInt("content_mode", Constants.MODE);
                editor.apply();
                reading_bg_radiogroup.check(R.id.reading_bg_first);
                break;
            case 2:
                Constants.MODE = 2;
                changeMode(2);
                editor.putInt("content_mode", Constants.MODE);
                editor.apply();
                reading_bg_radiogroup.check(R.id.reading_bg_second);
                break;
            case 3:
                Constants.MODE = 3;
                changeMode(3);
                editor.putInt("content_mode", Constants.MODE);
                editor.apply();
                reading_bg_radiogroup.check(R.id.reading_bg_third);
                break;
            case 4:
                Constants.MODE = 4;
                changeMode(4);
                editor.putInt("content_mode", Constants.MODE);
                editor.apply();
                reading_bg_radiogroup.check(R.id.reading_bg_fourth);
                break;
            case 5:
                Constants.MODE = 5;
                changeMode(5);
                editor.putInt("content_mode", Constants.MODE);
                editor.apply();
                reading_bg_radiogroup.check(R.id.reading_bg_fifth);
                break;
            case 6:
                Constants.MODE = 6;
                changeMode(6);
                editor.putInt("content_mode", Constants.MODE);
                editor.apply();
                reading_bg_radiogroup.check(R.id.reading_bg_sixth);
                break;
            default:
                break;
        }
    }

    public void setScreenBrightness(Activity activity, int brightness) {
        // Sets this window's brightness override as a 0..1 fraction of 255, e.g. 120 gives about
        // 0.47; it affects only this activity's window.
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window
                .getAttributes();
        layoutParams.screenBrightness = brightness / 255.0F;
        window.setAttributes(layoutParams);
    }


    public void setBrightnessBackground(boolean autoBrightness) {
        // Writes no preference; callers save auto_brightness themselves.
        this.autoBrightness = autoBrightness;
        setBrightBtn();
    }


    private void changeMode(int mode) {
        // Forwards a mode change to the host; without a listener it does nothing.
        if (listener != null) {
            listener.onChangeMode(mode);
        }
    }

    public void setMode() {
        Resources resources = getResources();
        // Reloads the day/night toggle icon for the current resource mode, skipped while the
        // activity is finishing.
        if (resources != null && !((Activity) mContext).isFinishing()) {
            iv_day_night.setBackgroundResource(ResourceUtil.getResourceId(mContext, 1, "_ic_switch"));
        }
    }

    /**
     * 系统亮度按钮样式
     */
    private void setBrightBtn() {
        // Selected style while auto mode is on, unselected otherwise, under either resource mode.
        if ("light".equals(ResourceUtil.mode)) {
            if (autoBrightness) {
                btn_bright_system.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_selected));
                btn_bright_system.setTextColor(getResources().getColor(R.color.color_blue_4e8ac1));
            } else {
                btn_bright_system.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_unselected));
                btn_bright_system.setTextColor(getResources().getColor(R.color.color_gray_e6e6e6));
            }
        } else {
            if (autoBrightness) {
                btn_bright_system.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_selected));
                btn_bright_system.setTextColor(getResources().getColor(R.color.color_blue_4e8ac1));
            } else {
                btn_bright_system.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_center_unselected));
                btn_bright_system.setTextColor(getResources().getColor(R.color.color_gray_e6e6e6));
            }

        }
    }


    /**
     * 设置view底部SettingView view
     *
     * @param type
     */
    private void changeBottomSettingView(int type) {
        // Dismisses the reader's top menu first, then shows the chosen panel and hides the other
        // two.
        if (mContext instanceof ReadingActivity) {
            ((ReadingActivity) mContext).dismissTopMenu();
        }
        switch (type) {
            case SETTING_OPTION:
                novel_foot_options.setVisibility(View.VISIBLE);
                view_bright_mode.setVisibility(View.GONE);
                read_setting_detail.setVisibility(View.GONE);
                break;
            case SETTING_DETAIL:
                read_setting_detail.setVisibility(View.VISIBLE);
                novel_foot_options.setVisibility(View.GONE);
                view_bright_mode.setVisibility(View.GONE);
                break;
            case SETTING_BRIGHT_MODE:
                // Refreshes the slider from preferences before the brightness panel appears, so it
                // reflects the current manual level.
                setSreenBrightProgress();
                view_bright_mode.setVisibility(View.VISIBLE);
                read_setting_detail.setVisibility(View.GONE);
                novel_foot_options.setVisibility(View.GONE);
                break;
            default:
                read_setting_detail.setVisibility(View.GONE);
                view_bright_mode.setVisibility(View.GONE);
                novel_foot_options.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Handles all three radio groups by checked id; the -1 sent by clearCheck matches no case.
        // Spacing presets set line spacing to 0.2, 0.5 or 1.0 and then setInterLinearSpaceMode
        // also resets margins and paragraph spacing.
        switch (checkedId) {
            case R.id.reading_space_0_2:
                StatServiceUtils.statReadPageSpacing(mContext, "0");
                if (reading_space_0_2.isChecked()) {
                    Constants.READ_INTERLINEAR_SPACE = 0.2f;
                    setInterLinearSpaceMode();
                }
                break;
            case R.id.reading_space_default:
                StatServiceUtils.statReadPageSpacing(mContext, "1");
                if (reading_space_default.isChecked()) {
                    Constants.READ_INTERLINEAR_SPACE = 0.5f;
                    setInterLinearSpaceMode();
                }
                break;
            case R.id.reading_space_1_0:
                StatServiceUtils.statReadPageSpacing(mContext, "2");
                if (reading_space_1_0.isChecked()) {
                    Constants.READ_INTERLINEAR_SPACE = 1.0f;
                    setInterLinearSpaceMode();
                }
                break;
            case R.id.reading_typeface1:
                StatServiceUtils.statReadPageFont(mContext, "0");
                setTypeFace(TypefaceUtils.TYPEFACE_FANGZHENG_SONG);
                break;
            case R.id.reading_typeface3:
                StatServiceUtils.statReadPageFont(mContext, "1");
                setTypeFace(TypefaceUtils.TYPEFACE_SYSTEM);
                break;
            case R.id.reading_bg_first:
                StatServiceUtils.statReadPageBgColor(mContext, "0");
                setNovelMode(1);
                break;
            case R.id.reading_bg_second:
                StatServiceUtils.statReadPageBgColor(mContext, "1");
                setNovelMode(2);
                break;
            case R.id.reading_bg_third:
                StatServiceUtils.statReadPageBgColor(mContext, "2");
                setNovelMode(3);
                break;
            case R.id.reading_bg_fourth:
                StatServiceUtils.statReadPageBgColor(mContext, "3");
                setNovelMode(4);
                break;
            case R.id.reading_bg_fifth:
                StatServiceUtils.statReadPageBgColor(mContext, "4");
                setNovelMode(5);
                break;
            case R.id.reading_bg_sixth:
                StatServiceUtils.statReadPageBgColor(mContext, "5");
                setNovelMode(6);
                break;
        }
    }

    /**
     * 设置字体类型
     *
     * @param typeFace
     */
    private void setTypeFace(int typeFace) {
        // Saves and applies the type only when a listener is attached; without one the choice is
        // neither stored nor shown.
        if (listener != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("read_typeface_type", typeFace);
            edit.apply();
            Constants.READ_TYPEFACE_TYPE = typeFace;
            listener.onTypeFaceChange(TypefaceUtils.getTypeface(mContext, typeFace));
            listener.onRedrawPage();
        }
    }

    /**
     * 设置阅读器间距模式（紧凑 默认  宽松）
     */
    public void setInterLinearSpaceMode() {
        // Saves the chosen line spacing via switchSpaceState, then resets left margin 16, top 32
        // and paragraph spacing to the preset (stored 8, i.e. 1.0) and clears the custom flag, so
        // any custom layout is replaced by the preset.
        switchSpaceState();
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("read_content_page_left_space", 16);
        editor.putInt("read_content_page_top_space", 32);
        editor.putInt("read_paragraph_space", 8);
        editor.putBoolean("is_reading_custom_space", false);
        editor.commit();
        Constants.READ_PARAGRAPH_SPACE = 1.0f;
        Constants.READ_CONTENT_PAGE_TOP_SPACE = 32;
        Constants.READ_CONTENT_PAGE_LEFT_SPACE = 16;
        isCustomReadingSpace = false;

        // Offset is kept across the redraw as in the font methods.
        int temp_offset = readStatus.offset;
        if (listener != null) {
            listener.onRedrawPage();
        }
        readStatus.offset = temp_offset;
    }

    // 判断阅读器自定义行间距 段落间距 上下左右边距
    private void isCustomSpaceSetted() {
        QGLog.d("ReadSettingView", "isCustomSpaceSetted_Constants.READ_INTERLINEAR_SPACE " + Constants.READ_INTERLINEAR_SPACE);
        // Counts as a preset only when line spacing is 0.2, 0.5, 1.0 or 1.5 and left 16, top 32
        // and paragraph 1.0 all match; otherwise the group is cleared and the custom flag set. A
        // 1.5 match passes here, but switchSpaceState has no button for it, so nothing is checked.
        if (Constants.READ_INTERLINEAR_SPACE == 0.5f || Constants.READ_INTERLINEAR_SPACE == 0.2f || Constants.READ_INTERLINEAR_SPACE == 1.0f || Constants.READ_INTERLINEAR_SPACE == 1.5f) {
            QGLog.d("ReadSettingView", "READ_CONTENT_PAGE_LEFT_SPACE—— " + Constants.READ_CONTENT_PAGE_LEFT_SPACE);
            QGLog.d("ReadSettingView", "READ_CONTENT_PAGE_TOP_SPACE—— " + Constants.READ_CONTENT_PAGE_TOP_SPACE);
            QGLog.d("ReadSettingView", "READ_PARAGRAPH_SPACE—— " + Constants.READ_PARAGRAPH_SPACE);

            if (Constants.READ_CONTENT_PAGE_LEFT_SPACE == 16 && Constants.READ_CONTENT_PAGE_TOP_SPACE == 32 && Constants.READ_PARAGRAPH_SPACE == 1.0f) {
                isCustomReadingSpace = false;
                switchSpaceState();
            } else {
                isCustomReadingSpace = true;
                reading_space_radiogroup.clearCheck();
            }
        } else {
            isCustomReadingSpace = true;
            reading_space_radiogroup.clearCheck();
        }
    }

    private void switchSpaceState() {
        if (sp == null) {
            sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        SharedPreferences.Editor editor = sp.edit();
        // Reverse of the v * 0.1 + 0.2 encoding: 0.2 stores 0, 0.5 stores 3 and 1.0 stores 8,
        // checking the matching button; any other value changes nothing.
        if (Constants.READ_INTERLINEAR_SPACE == 0.2f) {
            reading_space_radiogroup.check(R.id.reading_space_0_2);
            editor.putInt("read_interlinear_space", 0);
            editor.commit();
        } else if (Constants.READ_INTERLINEAR_SPACE == 0.5f) {
            reading_space_radiogroup.check(R.id.reading_space_default);
            editor.putInt("read_interlinear_space", 3);
            editor.commit();
        } else if (Constants.READ_INTERLINEAR_SPACE == 1f) {
            reading_space_radiogroup.check(R.id.reading_space_1_0);
            editor.putInt("read_interlinear_space", 8);
            editor.commit();
        }
    }

    public void setDataFactory(IReadDataFactory dataFactory, ReadStatus readStatus) {
        // Must run before the menu is used, since slider, font and spacing handlers dereference
        // both objects without null checks.
        this.dataFactory = dataFactory;
        this.readStatus = readStatus;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags act. Jump drags map the percentage back to a chapter index by integer
        // division, e.g. 11 chapters at 55 gives 10 * 55 / 100 = 5; the index is a preview kept in
        // novel_progress and shown in the labels until onStopTrackingTouch commits it.
        if (fromUser && seekBar.getId() == R.id.jump_progressbar) {
            int resizeProgress = (readStatus.chapterCount - 1) * progress / 100;
            // Skips the preview when the chapter list is missing or empty or the index falls
            // outside it.
            if (dataFactory.chapterList != null && !dataFactory.chapterList.isEmpty() && resizeProgress < dataFactory.chapterList.size() && resizeProgress >= 0) {
                readStatus.novel_progress = resizeProgress;
                changeBottomSettingView(SETTING_OPTION);
                novel_txtOverlay_chapter.setText(dataFactory.chapterList.get(resizeProgress).name);
                novel_txtOverlay_sequence.setText((resizeProgress + 1) + "/" + readStatus.chapterCount + "章");
            }
        } else if (fromUser && seekBar.getId() == R.id.bright_manager_progressbar) {
            StatServiceUtils.statReadPageBrightness(mContext);
            // The first drag while in auto mode leaves auto mode and restores the saved manual
            // level and slider; these setProgress calls report fromUser false, so they don't
            // re-enter this branch. The line below then reads that restored position, so the
            // dragged position applies from the next change.
            if (autoBrightness) {
                setBrightnessBackground(false);
                if (mContext instanceof ReadingActivity) {
                    ((ReadingActivity) mContext).setReaderDisplayBrightness();
                }

                SharedPreferences.Editor edit = sp.edit();
                edit.putBoolean("auto_brightness", false);
                edit.apply();
                int screenbright = sp.getInt("screen_bright", -1);
                if (screenbright >= 0) {
                    bright_manager_progressbar.setProgress(screenbright);
                    setScreenBrightness((Activity) mContext, screenbright + 20);
                } else {
                    if (ReadingActivity.mSystemBrightness >= 20) {
                        bright_manager_progressbar.setProgress(ReadingActivity.mSystemBrightness - 20);
                        setScreenBrightness((Activity) mContext, ReadingActivity.mSystemBrightness);
                    } else {
                        bright_manager_progressbar.setProgress(0);
                        setScreenBrightness((Activity) mContext, 20);
                    }
                }
            }
            setScreenBrightness((Activity) mContext, seekBar.getProgress() + 20);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        NumberFormat.getNumberInstance().setMaximumFractionDigits(2);
        // Ending a jump drag commits it unless the preview equals the current chapter. When
        // NetworkUtils.NETWORK_TYPE is -1, the jump goes ahead only if Constants.APP_PATH_BOOK +
        // book_id + "/" + novel_progress + ".text" exists; otherwise a toast is shown and the jump
        // is dropped, with novel_progress left at the preview.
        if (seekBar.getId() == R.id.jump_progressbar) {
            if (readStatus.novel_progress != readStatus.sequence) {
                if (NetworkUtils.NETWORK_TYPE == -1) {
                    String filePath = Constants.APP_PATH_BOOK + readStatus.book_id + "/" + readStatus.novel_progress + ".text";
                    File file = new File(filePath);
                    if (!file.exists()) {
                        Toast.makeText(mContext, R.string.network_error_reload, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if (listener != null) {
                    listener.onJumpChapter();
                }
            }
        } else if (seekBar.getId() == R.id.bright_manager_progressbar) {
            // Brightness is saved here as the raw slider position, which setScreenBright later
            // turns into position + 20; the step buttons in onClick call this method directly to
            // save their result.
            if (sp == null) {
                sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt("screen_bright", seekBar.getProgress());
                editor.apply();
            }
        }
    }

    public void setBrightProgressBar(int progress) {
        // Moves the slider without applying or saving brightness; setProgress reports fromUser
        // false, so onProgressChanged ignores it.
        bright_manager_progressbar.setProgress(progress);
    }

    public void recycleResource() {
        // Detaches the panels and drops the context, data factory, status and background group;
        // the view must not be used afterwards, since most handlers dereference these fields.
        detachAllViewsFromParent();
        if (mContext != null) {
            mContext = null;
        }
        if (dataFactory != null) {
            dataFactory = null;
        }
        if (readStatus != null) {
            readStatus = null;
        }
        if (reading_bg_radiogroup != null) {
            reading_bg_radiogroup.removeAllViews();
            reading_bg_radiogroup = null;
        }
    }

    /**
     * Host callbacks; because every call site checks for null, without a listener the view still
     * updates preferences and Constants but nothing is redrawn, and typeface changes are skipped
     * entirely.
     */
    public interface OnReadSettingListener {
        void onChangeMode(int mode);

        void onTypeFaceChange(Typeface typeface);

        void onRedrawPage();

        void onJumpChapter();

        void onJumpPreChapter();

        void onJumpNextChapter();

        void onReadCatalog();
    }

    public void setOnReadSettingListener(OnReadSettingListener listener) {
        // Replaces any earlier listener; null detaches it, which the null checks at every call
        // site allow.
        this.listener = listener;
    }
}
