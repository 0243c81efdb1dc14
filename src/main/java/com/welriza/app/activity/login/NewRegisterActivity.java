/*
 * Runs a three-page sign-up flow (pick a role, enter a nickname, then mobile, SMS code and
 * password) in a pager that only moves when code calls it. Each page is inflated once in onCreate
 * and wrapped by an inner step class that wires its widgets and decides when its confirm button is
 * enabled; the top indicator and the back button move between pages under the same rules. The
 * SmsLoginPresenter sends the verification code and reports back through this activity's contract
 * methods, while PhoneStep owns a RegisterPresenter that submits the collected values from all
 * three steps. Page changes update currentPage and lastPage, and those drive keyboard focus and
 * analytics events.
 */
package com.welriza.app.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.activity.MainActivity;
import com.welriza.app.api.rxjava.RxSchedulers;
import com.welriza.app.bean.user.UserInfo;
import com.welriza.app.mvp.presenter.RegisterPresenter;
import com.welriza.app.mvp.presenter.SmsLoginPresenter;
import com.welriza.app.util.ActivityLauncher;
import com.welriza.app.util.ImageUtils;
import com.welriza.app.util.DensityUtil;
import com.welriza.app.util.EmojiFilter;
import com.welriza.app.util.KeyboardUtil;
import com.welriza.app.util.LogUtil;
import com.welriza.app.util.PasswordValidator;
import com.welriza.app.util.PreferenceUtil;
import com.welriza.app.util.SensorsTracker;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.ZhixinViewPager;
import com.welriza.app.widget.zhixin_indicator.register.IndicatorScroll;
import com.welriza.app.widget.zhixin_indicator.register.IndicatorTitleView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import prefs.PrefKeys;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

import contract.ChangePhoneContract;
import contract.PhoneStepContract;

/**
 * Acts as the view for the SMS-code presenter, so the countdown, send-button state and error
 * callbacks it receives are forwarded into the phone step.
 */
public class NewRegisterActivity extends BaseActivity implements ChangePhoneContract.View2 {

    private static final String TAG = "NewRegisterActivity";

    private MagicIndicator magicIndicator;
    private ZhixinViewPager viewPager;
    /**
     * Holds the three inflated step pages in display order (role, nickname, phone); StepAdapter
     * reads this list directly, so its order fixes the page positions.
     */
    private List<View> pages = new ArrayList<>();
    private RoleStep roleStep;
    private NicknameStep nicknameStep;
    private PhoneStep phoneStep;
    /**
     * Sends the verification code. It is built in onCreate after the steps, so the send button's
     * click handler can only run once this field is set.
     */
    private SmsLoginPresenter registerPresenter;
    private ThirdPartyLoginHelper thirdPartyLogin;
    /**
     * Set in onPageSelected; lastPage keeps the previous value so onPageScrollStateChanged can
     * tell which transition just finished.
     */
    private int currentPage;
    private int lastPage;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, NewRegisterActivity.class));
    }

    @Override
    public void setPresenter(ChangePhoneContract.ViewState state) {

    }

    @Override
    public void showCountdown(long second) {
        // Relays the presenter's countdown tick into the phone step, which also tracks whether a
        // countdown is running so its text watcher won't re-enable the button mid-count.
        phoneStep.updateCountdown(second);
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        // Lets the presenter toggle the send button directly; PhoneStep's mobile watcher can still
        // change it again when the number is edited while counting is false.
        phoneStep.sendCodeButton.setEnabled(enabled);
    }

    @Override
    public FragmentManager getDialogHost() {
        return this.getSupportFragmentManager();
    }

    public <T> LifecycleTransformer<T> bindToLifecycleEvent(@NonNull ActivityEvent event) {
        return bindUntilEvent(event);
    }

    @Override
    public void onCodeSent() {
        // Records a successful send click; the failure case for an already registered number is
        // tracked separately in showMessage.
        HashMap<String,Object> map = new HashMap<>();
        map.put("发送结果","成功");
        SensorsTracker.INSTANCE.trackEventWithProps(this,"注册_步骤3_发送验证码_点击",map);
    }

    public <T> Observable.Transformer<T, T> getLifecycleTransformer() {
        return this.bindToLifecycle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the third-party login helper, so its auth flows can
        // finish after returning from another app.
        thirdPartyLogin.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);

        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 0 closes the screen; otherwise it steps back one page. Since the pager has
                // only three pages, currentPage is always below 3 here, so every later page goes
                // back by one.
                if (currentPage == 0){
                    finish();
                }else if (currentPage < 3){
                    viewPager.setCurrentItem(currentPage-1);

                }
            }
        });

        findViewById(R.id.tv_right).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ZhixinViewPager) findViewById(R.id.viewpager);
        // Swiping is turned off, so pages change only through setCurrentItem calls from the
        // buttons, the indicator and the keyboard's done action.
        viewPager.setNoScroll(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {

                // lastPage must be saved before currentPage is overwritten; the idle-state handler
                // compares the two to detect forward moves.
                lastPage = currentPage;
                currentPage = position;
                if (currentPage == 0){
                    // Returning to the role page hides any keyboard left open for the nickname
                    // field.
                    KeyboardUtil.hideKeyboardFromView(nicknameStep.nicknameInput, activityContext);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // once the page has settled, focus the step's input and open the keyboard
                if (i == 0){
                    if(currentPage == 2){
                        phoneStep.mobileInput.setFocusable(true);
                        phoneStep.mobileInput.setFocusableInTouchMode(true);
                        phoneStep.mobileInput.requestFocus();
                        // Showing the keyboard is posted rather than called directly, so it runs
                        // after the focus request has been processed on the UI thread.
                        phoneStep.mobileInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(phoneStep.mobileInput,activityContext);
                            }
                        },0);
                    }
                    if(currentPage == 1){
                        nicknameStep.nicknameInput.setFocusable(true);
                        nicknameStep.nicknameInput.setFocusableInTouchMode(true);
                        nicknameStep.nicknameInput.requestFocus();
                        nicknameStep.nicknameInput.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                KeyboardUtil.showKeyboard(nicknameStep.nicknameInput,activityContext);
                            }
                        },0);

                    }
                    // Only the forward move from role to nickname records the role; going back and
                    // forth again records it each time that move completes.
                    if (lastPage == 0 && currentPage == 1) {
                        roleStep.trackRoleSelection();
                    }
                    // Likewise only the forward move from nickname to phone sends the step-two
                    // event.
                    if (lastPage == 1 && currentPage == 2){
                        SensorsTracker.INSTANCE.trackEventByName(NewRegisterActivity.this,"注册_步骤2_点击");
                    }
                }
            }
        });
        // Pages are inflated with a null parent because StepAdapter adds them to the pager itself
        // in instantiateItem.
        View page = LayoutInflater.from(this).inflate(R.layout.layout_register_step_1,null);
        roleStep = new RoleStep(page);
        pages.add(page);
        View page2 = LayoutInflater.from(this).inflate(R.layout.layout_register_step_2,null);
        nicknameStep = new NicknameStep(page2);
        pages.add(page2);
        View page3 = LayoutInflater.from(this).inflate(R.layout.layout_register_step_3,null);
        phoneStep = new PhoneStep(page3);
        pages.add(page3);
        StepAdapter stepAdapter = new StepAdapter();
        viewPager.setAdapter(stepAdapter);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The indicator's count comes from the pager adapter, so both always show the same
                // number of steps.
                return stepAdapter.getCount();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                IndicatorScroll indicatorScroll = new IndicatorScroll(context);
                return indicatorScroll;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                IndicatorTitleView indicatorTitleView = new IndicatorTitleView(context);
                indicatorTitleView.getContentView().setPadding(DensityUtil.dp2px(context,20),0,DensityUtil.dp2px(context,20),0);
                // The first and last title views get their own modes; middle titles keep the
                // view's default.
                if (position == 0){
                    indicatorTitleView.setMode(3);
                }else if (position == getCount()-1){
                    indicatorTitleView.setMode(5);
                }
                // Titles are the 1-based step numbers, so positions 0, 1 and 2 show "1", "2" and
                // "3".
                indicatorTitleView.setText(position + 1 + "");
                indicatorTitleView.getContentView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // later steps are only reachable once the earlier ones are filled in
                        if ((position == 1 || position == 2) && !roleStep.confirmButton.isEnabled()){
                            return;
                        }
                        if (position == 2 && !nicknameStep.confirmButton.isEnabled()){
                            return;
                        }
                        viewPager.setCurrentItem(position);
                    }
                });
                return indicatorTitleView;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding makes the indicator follow page changes made through setCurrentItem.
        ViewPagerHelper.bind(magicIndicator, viewPager);
        registerPresenter = new SmsLoginPresenter(this);
        // Built last in onCreate; onActivityResult and the role page's login icons both depend on
        // it.
        thirdPartyLogin = new ThirdPartyLoginHelper(this,"");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the six role bitmaps that RoleStep decoded.
        roleStep.recycleBitmaps();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void showMessage(String message) {
        // Every error is shown; only a message containing the already-exists text also sends the
        // send-code event, with a result saying the phone is already registered.
        App.getInstance().showToastIcon(message, 0);
        if (!TextUtils.isEmpty(message) && message.contains("已存在")){
            HashMap<String,Object> map = new HashMap<>();
            map.put("发送结果","手机已注册");
            SensorsTracker.INSTANCE.trackEventWithProps(this,"注册_步骤3_发送验证码_点击",map);
        }
    }

    /**
     * Wraps the first page: the agreement checkbox, the protocol links, three role cards that
     * toggle between colour and grayscale images, and the third-party login icons.
     */
    public class RoleStep {

        public View rootView;
        /**
         * Toggled only by the checkbox. It is read only when the confirm button is pressed, so the
         * button can be enabled before the user agrees.
         */
        public Boolean agreed = false;
        /**
         * Each entry is {clickable container, image view} for one role, in the same order as
         * roleCodes and the first three roleBitmaps.
         */
        public List<View[]> roleCards = new ArrayList<>();
        /**
         * Filled on a background thread with three colour images followed by their three grayscale
         * copies, six entries in total.
         */
        private List<Bitmap> roleBitmaps = new ArrayList<>();
        /**
         * Index of the chosen card, or -1 when none is chosen; the confirm button is enabled
         * exactly when this is not -1.
         */
        public int selectedRole = -1;
        /**
         * Server role codes by card index: index 0 (student) is "3", 1 (teacher) is "2" and 2
         * (parents) is "4".
         */
        public String[] roleCodes = {"3", "2", "4"};

        public ImageView agreeCheckBox;
        public TextView protocolText;
        public Button confirmButton;

        public RoleStep(View rootView) {

            this.rootView = rootView;
            agreeCheckBox = (ImageView) rootView.findViewById(R.id.checkBox);
            agreeCheckBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreed = !agreed;
                    agreeCheckBox.setImageResource(agreed ? R.drawable.icon_selected_square : R.drawable.icon_unselected_square);
                }
            });

            protocolText = (TextView) rootView.findViewById(R.id.tv_protocol);
            SpannableString protocolSpannable = new SpannableString("已阅读并同意《示例用户协议》和《隐私政策》");
            // Offsets follow the fixed text: characters 6 to 13 are the first bracketed title
            // including its brackets, 14 is the joining character, and 15 to 20 are the second
            // bracketed title. Changing the text means recounting these ranges.
            protocolSpannable.setSpan(new UnderlineSpan(), 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BrowerActivity.start(activityContext, "https://www.app.example/terms/agreement/201806/");
                }
            }, 6, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolSpannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    BrowerActivity.start(activityContext, "https://www.app.example/terms/privacy/201806/");
                }
            }, 15, 21, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            protocolText.setText(protocolSpannable);
            // Without LinkMovementMethod the ClickableSpans would draw but taps would not reach
            // their onClick.
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());

            confirmButton = rootView.findViewById(R.id.btn_confirm);
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (agreed) {
                        // Needs both a selected role (the button is enabled only then) and the
                        // agreement; otherwise a toast asks the user to tick the box.
                        viewPager.setCurrentItem(1);
                    } else {
                        App.getInstance().showToast("请勾选《示例用户协议》和《隐私政策》");
                    }
                }
            });

            //init roleCards

            Observable.create(new Observable.OnSubscribe<List<Bitmap>>() {
                @Override
                public void call(Subscriber<? super List<Bitmap>> subscriber) {
                    // Decoding and graying out the images run off the main thread; the resulting
                    // list is the same roleBitmaps field, handed on through onNext.
                    Resources res = getResources();
                    Bitmap student = BitmapFactory.decodeResource(res, R.drawable.img_role_student);
                    Bitmap teacher = BitmapFactory.decodeResource(res, R.drawable.img_role_teacher);
                    Bitmap parent = BitmapFactory.decodeResource(res, R.drawable.img_role_parents);
                    roleBitmaps.clear();
                    roleBitmaps.add(student);
                    roleBitmaps.add(teacher);
                    roleBitmaps.add(parent);
                    roleBitmaps.add(ImageUtils.toGrayscale(student));
                    roleBitmaps.add(ImageUtils.toGrayscale(teacher));
                    roleBitmaps.add(ImageUtils.toGrayscale(parent));
                    subscriber.onNext(roleBitmaps);
                    subscriber.onCompleted();
                }
            }).compose(RxSchedulers.<List<Bitmap>>applySchedulers()).subscribe(new Action1<List<Bitmap>>() {
                @Override
                public void call(List<Bitmap> bitmaps) {
                    // Iterates roleCards, which is filled by the lines after this subscribe call,
                    // so this code relies on the result arriving after the constructor has
                    // finished. Cards get their click listener only here, so they can't be tapped
                    // until the bitmaps are ready. The tag is the card index that roleClick reads.
                    for (int i = 0; i < roleCards.size(); i++) {
                        roleCards.get(i)[0].setTag(i);
                        roleCards.get(i)[0].setOnClickListener(roleClick);
                        ImageView imageView = (ImageView) roleCards.get(i)[1];
                        setRoleImage(imageView, i, false);
                    }
                }
            });
            // Each card pairs its clickable container with the image view that setRoleImage swaps.
            roleCards.add(new View[]{rootView.findViewById(R.id.container1), rootView.findViewById(R.id.iv_student)});
            roleCards.add(new View[]{rootView.findViewById(R.id.container2), rootView.findViewById(R.id.iv_teacher)});
            roleCards.add(new View[]{rootView.findViewById(R.id.container3), rootView.findViewById(R.id.iv_parents)});
            rootView.findViewById(R.id.iv_qq_login).setOnClickListener(loginClick);
            rootView.findViewById(R.id.iv_wechat_login).setOnClickListener(loginClick);


        }

        public View.OnClickListener roleClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set in the subscriber is the card index, 0 to 2.
                int id = (int) v.getTag();

                // Covers three cases: select when none is chosen, deselect when the chosen card is
                // tapped again, and otherwise switch by graying the old card and colouring the new
                // one. For example, choosing card 0 and then tapping card 2 grays index 0 and
                // colours index 2, and the button stays enabled.
                if (selectedRole == -1) {
                    setRoleImage((ImageView) roleCards.get(id)[1], id, true);
                    selectedRole = id;
                    confirmButton.setEnabled(true);
                } else {
                    if (id == selectedRole) {
                        setRoleImage((ImageView) roleCards.get(id)[1], id, false);
                        selectedRole = -1;
                        confirmButton.setEnabled(false);
                    } else {
                        setRoleImage((ImageView) roleCards.get(selectedRole)[1], selectedRole, false);
                        setRoleImage((ImageView) roleCards.get(id)[1], id, true);
                        selectedRole = id;
                        confirmButton.setEnabled(true);


                    }

                }


            }
        };

        private View.OnClickListener loginClick = new OnClickListener() {
            @Override
            public void onClick(View v) {


                // Each login icon starts a different helper method. The ids are compared against
                // the two icons registered in the constructor, so other views do nothing.
                if (v.getId() == R.id.iv_qq_login) {
                    thirdPartyLogin.requestWechatAuth();
                } else if (v.getId() == R.id.iv_wechat_login) {
                    thirdPartyLogin.attach();
                }
            }
        };

        private void trackRoleSelection() {
            HashMap<String,Object> map = new HashMap<>();
            // Turns the stored role code back into a label through nested ternaries; no selection
            // (null) or an unknown code gives an empty label.
            String role = "2".equals(getSelectedRole())?"教师":"3".equals(getSelectedRole())?"学生":"4".equals(getSelectedRole())?"家长":"";
            map.put("用户身份",role);
            SensorsTracker.INSTANCE.trackEventWithProps(NewRegisterActivity.this,"注册_步骤1_点击",map);
        }

        // the three grayscale images follow the three colour ones
        private void setRoleImage(ImageView ivRole, int id, boolean selected) {
            if (selected) {
                ivRole.setImageBitmap(roleBitmaps.get(id));
            } else {
                ivRole.setImageBitmap(roleBitmaps.get(id + 3));
            }
        }

        /**
         * Returns null when nothing is selected; submitRegister treats that as empty and asks the
         * user to choose a role.
         */
        public String getSelectedRole() {
            if (selectedRole == -1) {
                return null;
            } else {
                return roleCodes[selectedRole];
            }
        }

        public void recycleBitmaps() {
            // Recycled bitmaps can't be drawn again, so this must run only once the images are no
            // longer shown, as in onDestroy.
            for (Bitmap bitmap : roleBitmaps) {
                bitmap.recycle();
            }
        }
    }

    /**
     * Wraps the second page: a filtered nickname field capped at 16 characters, a clear button,
     * and a confirm button that is enabled whenever the field is not empty.
     */
    public class NicknameStep {
        public View rootView;
        public EditText nicknameInput;
        public View clearButton;
        public Button confirmButton;

        public NicknameStep(View parent) {
            this.rootView = parent;
            nicknameInput = (EditText) parent.findViewById(R.id.et_nickname);
            // Input filters remove emoji and special characters as they are typed, before the
            // watcher below sees the text.
            nicknameInput.setFilters(new InputFilter[]{new EmojiFilter(),new SpecialCharFilter()});
            confirmButton = (Button) parent.findViewById(R.id.btn_confirm);
            confirmButton.setEnabled(false);
            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(2);

                }
            });


            clearButton = parent.findViewById(R.id.iv_clear_nickname);
            clearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    nicknameInput.setText("");
                }
            });
            nicknameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                    // The keyboard's done action moves on only when the confirm button would;
                    // returning false otherwise leaves the default handling in place.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (confirmButton.isEnabled()) {
                            viewPager.setCurrentItem(2);
                            return true;
                        }
                    }
                    return false;
                }
            });
            nicknameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String nickname = s.toString();
                    // The clear button and the confirm button both follow whether the field is
                    // empty. Whitespace-only text counts as filled here, even though getNickname
                    // trims it.
                    if (TextUtils.isEmpty(nickname)) {
                        clearButton.setVisibility(View.GONE);
                        confirmButton.setEnabled(false);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        // Overlong text is cut back to 16 characters and the cursor is moved to
                        // the end. setText triggers this watcher again, but the second pass sees
                        // 16 characters and stops. For example, typing a 17th character warns and
                        // removes it.
                        if (nickname.length() > 16) {
                            App.getInstance().showToastIcon("昵称长度超出限制", 0);
                            nickname = nickname.substring(0, 16);
                            nicknameInput.setText(nickname);
                            nicknameInput.setSelection(nickname.length());
                        }
                        confirmButton.setEnabled(true);
                    }
                }
            });
        }

        public String getNickname() {
            // Trimmed, so submitRegister may see an empty nickname even though the confirm button
            // was enabled.
            return nicknameInput.getText().toString().trim();
        }


    }

    /**
     * Wraps the third page: three inputs with clear buttons, the send-code button and the final
     * submit. As the register presenter's view it gets the loading, failure and success callbacks.
     */
    public class PhoneStep implements PhoneStepContract.PhoneStepView {
        public View progressContainer;
        public Button confirmButton;
        public ImageView clearMobileButton;
        public ImageView clearCodeButton;
        public ImageView clearPasswordButton;
        public EditText codeInput;
        public Button sendCodeButton;
        public EditText mobileInput;
        public EditText passwordInput;
        public RegisterPresenter submitPresenter;

        /**
         * True while a send-code countdown is above zero; the mobile watcher then leaves the send
         * button alone so typing can't re-enable it.
         */
        public boolean counting;

        /**
         * One flag per input, each updated by its own watcher; the confirm button is enabled only
         * when all three are true.
         */
        public boolean mobileFilled;
        public boolean codeFilled;
        public boolean passwordFilled;


        public PhoneStep(View page) {
            clearMobileButton = (ImageView) page.findViewById(R.id.iv_clear_mobile);
            mobileInput = (EditText) page.findViewById(R.id.et_mobile);
            clearCodeButton = (ImageView) page.findViewById(R.id.iv_clear_identify);
            codeInput = (EditText) page.findViewById(R.id.et_identify);
            clearPasswordButton = (ImageView) page.findViewById(R.id.iv_clear_password);
            passwordInput = (EditText) page.findViewById(R.id.et_password);
            confirmButton = (Button) page.findViewById(R.id.btn_confirm);
            sendCodeButton = (Button) page.findViewById(R.id.btn_send_identify);
            progressContainer = page.findViewById(R.id.progress_container);

            confirmButton.setEnabled(false);
            sendCodeButton.setEnabled(false);

            mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The send button follows the mobile field only when no countdown is running.
                    // Clearing the number during a countdown leaves the button to updateCountdown.
                    if (TextUtils.isEmpty(s.toString())) {
                        clearMobileButton.setVisibility(View.GONE);
                        mobileFilled = false;
                        if (!counting) {
                            sendCodeButton.setEnabled(false);
                        }
                    } else {
                        clearMobileButton.setVisibility(View.VISIBLE);
                        mobileFilled = true;
                        if (!counting) {
                            sendCodeButton.setEnabled(true);
                        }
                    }
                    // Equivalent to mobileFilled && codeFilled && passwordFilled; the same
                    // expression is repeated in all three watchers so any edit recomputes it.
                    confirmButton.setEnabled(!mobileFilled || !codeFilled || !passwordFilled ? false : true);
                }
            });
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        clearCodeButton.setVisibility(View.GONE);
                        codeFilled = false;
                    } else {
                        clearCodeButton.setVisibility(View.VISIBLE);
                        codeFilled = true;
                    }
                    confirmButton.setEnabled(!mobileFilled || !codeFilled || !passwordFilled ? false : true);
                }
            });

            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s.toString())) {
                        clearPasswordButton.setVisibility(View.GONE);
                        passwordFilled = false;
                    } else {
                        clearPasswordButton.setVisibility(View.VISIBLE);
                        passwordFilled = true;
                    }
                    confirmButton.setEnabled(!mobileFilled || !codeFilled || !passwordFilled ? false : true);
                }
            });

            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (confirmButton.isEnabled()) {
                            // Done on the password field submits only when the confirm button is
                            // enabled; otherwise the event is left unconsumed.
                            submitRegister();
                            return true;
                        }
                    }
                    return false;
                }
            });


            clearMobileButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mobileInput.setText("");
                }
            });
            clearCodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    codeInput.setText("");
                }
            });
            clearPasswordButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    passwordInput.setText("");
                }
            });

            sendCodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String mobile = mobileInput.getText().toString().trim();
                    // The number is checked against the mobile pattern before the request; an
                    // invalid number shows a toast inside validateMobile and nothing is sent.
                    if(validateMobile(mobile)) {
                        registerPresenter.submitSmsLogin(NewRegisterActivity.this, mobile,"register",null, "", "", "", "");
                    }
                }
            });

            confirmButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRegister();
                }
            });
            submitPresenter = new RegisterPresenter(NewRegisterActivity.this,this);
        }

        private boolean validateMobile(String mobile){
            // Empty input returns false without a toast; a non-empty number that fails
            // PrefKeys.MOBILE_REGEX shows the wrong-number toast.
            if (TextUtils.isEmpty(mobile)) {
                return false;
            }
            Pattern p = Pattern.compile(PrefKeys.MOBILE_REGEX);
            Matcher m = p.matcher(mobile);
            boolean valid = m.matches();
            if (!m.matches()){
                App.getInstance().showToastIcon(R.string.login_mobile_wrong, 0);
            }
            return valid;
        }

        private void submitRegister() {
            // Always set at the end of the constructor, so this guard only matters if it is called
            // before then.
            if (submitPresenter == null) {
                return;
            }
            String role;
            String nickname;
            String mobile;
            String identifyCode;
            String password;
            role = roleStep.getSelectedRole();
            nickname = nicknameStep.getNickname();
            mobile = mobileInput.getText().toString().trim();
            identifyCode = codeInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            // Checks run in order (role, nickname, nickname length, mobile, code, password) and
            // stop at the first failure. Only the mobile check and the toasted ones tell the user
            // why; an empty code returns without a message.
            if (TextUtils.isEmpty(role)) {
                App.getInstance().showToastIcon("请选择身份", 0);
                return;
            }
            if (TextUtils.isEmpty(nickname)) {
                App.getInstance().showToastIcon("请输入昵称", 0);
                return;
            }
            if (nickname.length() > 16) {
                App.getInstance().showToastIcon("昵称长度超出限制", 0);
                return;
            }

            if (!validateMobile(mobile)) {
                return;
            }
            if (TextUtils.isEmpty(identifyCode)) {
                return;
            }

            // The password is trimmed before this check, so leading or trailing spaces are never
            // sent.
            if (!PasswordValidator.isValid(password)){
                App.getInstance().showToastIcon(R.string.login_password_wrong, 0);
                return;
            }
            // Code and password are masked in the log; role, nickname and mobile are written as
            // they are.
            LogUtil.debug(TAG, String.format("role: %1$s, nickName: %2$s, mobile: %3$s, identifyCode: %4$s, password: %5$s",
                    role, nickname, mobile, "***", "***"));
            submitPresenter.register(mobile, identifyCode, password, nickname, role);
        }

        public void updateCountdown(long second) {
            // Any positive value marks a running countdown, so the mobile watcher stops touching
            // the send button until the value reaches zero.
            if (second > 0) {
                counting = true;
            } else {
                counting = false;
            }
            // At zero this text is written first and then replaced with the normal send label
            // while the button is re-enabled. For example, 5 shows "5秒后重发" and 0 restores the
            // label.
            sendCodeButton.setText(second + "秒后重发");
            if (second == 0) {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText(R.string.login_send_identify);
            }
        }

        @Override
        public <T> Observable.Transformer<T, T> bindToLifecycle() {
            return NewRegisterActivity.this.bindToLifecycle();
        }

        @Override
        public void setRegistering(boolean loading) {
            // While loading, the progress view is shown and the button text is cleared, so they
            // don't overlap; afterwards the label is put back.
            progressContainer.setVisibility(loading ? View.VISIBLE : View.GONE);
            confirmButton.setText(loading ? "" : "完成");
        }

        @Override
        public void showRegisterError(String message) {
            App.getInstance().showToastIcon(message, 0);
            HashMap<String,Object> map = new HashMap<>();
            map.put("注册结果", "失败");
            SensorsTracker.INSTANCE.trackEventWithProps(activityContext,
                    "注册_步骤3_完成_点击", map);
        }

        @Override
        public void onRegisterSuccess(UserInfo userInfo) {
            // The guide flag is set from whether the profile is complete. An incomplete profile
            // starts the main screen and the signup-success info screen together, so going back
            // from the info screen lands on the main screen.
            App.getInstance().setGuideShown(userInfo.is_complete());
            if (!userInfo.is_complete()) {
                Intent mainIntent = new Intent(NewRegisterActivity.this, MainActivity.class);
                Intent infoIntent = PerfectInfoTipActivity.createSignupSuccessIntent(NewRegisterActivity.this, userInfo);
                ActivityLauncher.startActivities(NewRegisterActivity.this, mainIntent, infoIntent);
            } else {
                MainActivity.start2(NewRegisterActivity.this);
            }
            // This broadcast uses the same action string that other screens can listen for, so
            // they can close themselves once sign-up succeeds.
            sendBroadcast(new Intent("finish_me"));
            HashMap<String, Object> userTrack = new HashMap<>();
            userTrack.put("id", userInfo.getUser_id());
            userTrack.put("角色", userInfo.getRoleStr());
            // Empty profile values are recorded as "<null>" rather than an empty string.
            // Graduation year is replaced the same way when the role is 2, the teacher code.
            userTrack.put("性别","".equals(userInfo.getGenderStr())?"<null>":userInfo.getGenderStr());
            userTrack.put("省份","".equals(userInfo.getProvince())?"<null>":userInfo.getProvince());
            userTrack.put("学校","".equals(userInfo.getSchool())?"<null>":userInfo.getSchool());
            userTrack.put("毕业时间",userInfo.getRole() == 2?"<null>":userInfo.getGraduation_year());
            SensorsTracker.INSTANCE.profileSetWithUid(NewRegisterActivity.this,userInfo.getUser_id(),userTrack);
            // Profile properties are set under the user id before login2 is called with the same
            // id.
            SensorsTracker.INSTANCE.login2(userInfo.getUser_id());
            PreferenceUtil.putStringIfNotEmpty(activityContext, PrefKeys.FIRST_RESET_KEY,"");
            PreferenceUtil.putStringIfNotEmpty(activityContext, PrefKeys.SECOND_RESET_KEY,"");
            PreferenceUtil.putStringIfNotEmpty(activityContext, PrefKeys.THIRD_RESET_KEY,"");
            PreferenceUtil.putStringIfNotEmpty(activityContext, PrefKeys.FOURTH_RESET_KEY,"");
            PreferenceUtil.putStringIfNotEmpty(activityContext, PrefKeys.FIFTH_RESET_KEY,"");
            PreferenceUtil.putStringIfNotEmpty(activityContext, PrefKeys.SIXTH_RESET_KEY,"");
            HashMap<String,Object> map = new HashMap<>();
            map.put("注册结果","成功");
            SensorsTracker.INSTANCE.trackEventWithProps(activityContext,
                    "注册_步骤3_完成_点击",map);
            // This activity closes last, after the next screens are started and all tracking calls
            // are made.
            finish();

        }

        public <T> LifecycleTransformer<T> bindToLifecycleEvent(@NonNull ActivityEvent event) {
            return NewRegisterActivity.this.bindUntilEvent(event);
        }

        @Override
        public void setPresenter(PhoneStepContract.PhoneStepEvent phoneStepEvent) {

        }
    }


    /**
     * Keeps all three pages alive for the activity's whole life: instantiateItem re-adds the same
     * views from pages and destroyItem only detaches them. Typed text and selections therefore
     * survive when a page goes off screen.
     */
    public class StepAdapter extends PagerAdapter {

        private StepAdapter() {
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Works because instantiateItem returns the page view itself as the key object.
            return view == o;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

    }

}
