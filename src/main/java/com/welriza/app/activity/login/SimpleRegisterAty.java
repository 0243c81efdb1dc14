/*
 * Presents a registration screen where the user picks one of three roles and enters a nickname,
 * then returns both to the calling activity through setResult. The role choice lives in
 * selectedRole, which indexes roleContainers, roleBitmaps and roleValues in step. Both the
 * nickname watcher and the role click listener end in refreshConfirmEnabled, so the confirm button
 * is enabled only while a role is chosen and the trimmed nickname is non-empty. The protocol line
 * carries two clickable spans that open browser pages. All six role bitmaps are decoded in
 * initViews and recycled in onDestroy.
 */
package com.welriza.app.activity.login;

import android.app.Activity;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welriza.app.R;
import com.welriza.app.activity.App;
import com.welriza.app.activity.BaseActivity;
import com.welriza.app.activity.BrowerActivity;
import com.welriza.app.util.ImageUtils;
import com.welriza.app.util.EmojiFilter;
import com.welriza.app.util.SpecialCharFilter;
import com.welriza.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class SimpleRegisterAty extends BaseActivity {

    /**
     * Each entry pairs the clickable container (slot 0) with its ImageView (slot 1); the list
     * position is the role index, which is also stored as the container's tag.
     */
    private List<View[]> roleContainers = new ArrayList<>();
    /**
     * Holds six bitmaps: colour versions at 0–2 and grayscale copies at 3–5, in the same order as
     * roleContainers.
     */
    private List<Bitmap> roleBitmaps = new ArrayList<>();
    private int selectedRole = -1; // -1 for no selected.
    /**
     * Looked up by selectedRole, so the first container yields "3", the second "2" and the third
     * "4"; the order must match roleContainers.
     */
    private String[] roleValues = new String[] {"3", "2", "4"};
    private EditText nicknameEdit;
    private View clearButton;
    private TextView protocolText;
    private Button confirmButton;

    /**
     * Launches the screen for a result; a null or empty nickname is not put in the intent, so
     * onCreate's hasExtra check then leaves the field blank.
     */
    public static void start(Activity activity, @Nullable String defaultNickname,
                             int requestCode) {
        Intent intent = new Intent(activity, SimpleRegisterAty.class);
        if (!TextUtils.isEmpty(defaultNickname)) {
            intent.putExtra("name", defaultNickname);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passed to setResult on confirm instead of RESULT_OK, so the caller's onActivityResult must
     * compare resultCode against this constant before reading the "role" and "name" extras.
     */
    public static final int RESULT_CODE = -12;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_register);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Release bitmap memory.
        releaseBitmaps();
    }

    // Init all controls.
    private void initViews() {
        TitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setClickListener(new TitleBar.ClickListener() {
            @Override
            public void onLeftClick(View view) {
                finish();
            }

            @Override
            public void onRightClick(View view) {}
        });

        protocolText = findViewById(R.id.tv_protocol);

        // Spans cover the two bracketed document titles.
        SpannableString spannableString = new SpannableString("注册即代表您已阅读并同意"
                + "《示例用户协议》" + "和" + "《隐私政策》");
        // Offsets index into the joined text: the 12-character lead-in takes 0–11, the first
        // bracketed title 12–19 (end 20 exclusive), the joining character 20, and the second title
        // 21–26 (end 27); changing any piece of the text means recomputing these.
        spannableString.setSpan(new UnderlineSpan(),
                12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BrowerActivity.start(activityContext,
                        "https://app.example/terms/agreement/201806/");
            }
        }, 12, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                BrowerActivity.start(activityContext,
                        "https://app.example/terms/privacy/201806/");
            }
        }, 21, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolText.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpans.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());

        Resources resources = getResources();
        Bitmap student = BitmapFactory.decodeResource(resources, R.drawable.img_role_student);
        Bitmap teacher = BitmapFactory.decodeResource(resources, R.drawable.img_role_teacher);
        Bitmap parent = BitmapFactory.decodeResource(resources, R.drawable.img_role_parents);
        roleBitmaps.add(student);
        roleBitmaps.add(teacher);
        roleBitmaps.add(parent);
        // The last three are the unselected variants.
        roleBitmaps.add(ImageUtils.toGrayscale(student));
        roleBitmaps.add(ImageUtils.toGrayscale(teacher));
        roleBitmaps.add(ImageUtils.toGrayscale(parent));

        roleContainers.add(new View[]{findViewById(R.id.container1),
                findViewById(R.id.iv_student)});
        roleContainers.add(new View[]{findViewById(R.id.container2),
                findViewById(R.id.iv_teacher)});
        roleContainers.add(new View[]{findViewById(R.id.container3),
                findViewById(R.id.iv_parents)});
        // Tags each container with its index so roleClickListener can recover it, and starts every
        // role in its grayscale state.
        for (int i = 0; i < roleContainers.size(); i++) {
            roleContainers.get(i)[0].setTag(i);
            roleContainers.get(i)[0].setOnClickListener(roleClickListener);
            setRoleImage((ImageView) roleContainers.get(i)[1], i, false);
        }

        // Nickname Edit.
        nicknameEdit = findViewById(R.id.et_nickname);
        // These filters run on input before the watcher below sees the text, so the 16-character
        // check counts only characters that passed them.
        nicknameEdit.setFilters(new InputFilter[]{new EmojiFilter(), new SpecialCharFilter()});
        clearButton = findViewById(R.id.iv_clear_nickname);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nicknameEdit.setText("");
            }
        });
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String nickname = s.toString();
                if (TextUtils.isEmpty(nickname)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // Length counts UTF-16 chars. Setting the truncated text re-enters
                    // afterTextChanged, but the second pass sees 16 chars and stops; for example,
                    // pasting 20 characters keeps the first 16 and moves the cursor to the end.
                    if (nickname.length() > 16) { // Nickname limit with 16 characters.
                        App.getInstance().showToastIcon("昵称长度超出限制", Toast.LENGTH_SHORT);
                        String truncate = nickname.substring(0, 16);
                        nicknameEdit.setText(truncate);
                        nicknameEdit.setSelection(truncate.length());
                    }
                }
                refreshConfirmEnabled();
            }
        });

        // Confirm Button.
        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks both values again even though the button is disabled otherwise; a
                // whitespace-only nickname trims to empty, so nothing happens.
                String role = getSelectedRoleValue();
                String nickname = nicknameEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(role) && !TextUtils.isEmpty(nickname)) {
                    Intent intent = new Intent();
                    intent.putExtra("role", role);
                    intent.putExtra("name", nickname);
                    setResult(RESULT_CODE, intent);
                    finish();
                }
            }
        });

        // Get extra(default nickname) to show.
        if (getIntent().hasExtra("name")) {
            // This setText fires the watcher, which calls refreshConfirmEnabled, so it must come
            // after confirmButton is assigned or that method would dereference a null button.
            nicknameEdit.setText(getIntent().getStringExtra("name"));
        }

        // Needed when no default nickname was passed, because then the watcher never ran and the
        // button's first state is set here.
        refreshConfirmEnabled();
    }

    // Click listener with role container. Clickable with isSelect or not.
    private View.OnClickListener roleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in initViews is the role index, 0 to 2.
            int index = (int) v.getTag();
            // Click container settings when select not yet.
            if (selectedRole == -1) {
                setRoleImage((ImageView) roleContainers.get(index)[1], index, true);
                selectedRole = index;
                refreshConfirmEnabled();
            } else {
                // Clicking the selected role again deselects it.
                if (index == selectedRole) {
                    setRoleImage((ImageView) roleContainers.get(index)[1], index, false);
                    selectedRole = -1;
                    confirmButton.setEnabled(false);
                } else {
                    // Select another role should also normal another one.
                    setRoleImage((ImageView) roleContainers.get(selectedRole)[1],
                            selectedRole, false);
                    setRoleImage((ImageView) roleContainers.get(index)[1], index, true);
                    selectedRole = index;
                }
                refreshConfirmEnabled();
            }
        }
    };

    /**
     * Enables confirm only when a role is chosen and the trimmed nickname is non-empty; for
     * example, a selected role with nickname "  " stays disabled.
     */
    private void refreshConfirmEnabled() {
        if (getSelectedRoleValue() == null) {
            confirmButton.setEnabled(false);
        } else {
            String nickname = nicknameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                confirmButton.setEnabled(false);
            } else {
                confirmButton.setEnabled(true);
            }
        }
    }

    // Selected images sit at index, unselected ones at index + 3.
    private void setRoleImage(ImageView imageView, int index, boolean selected) {
        // index must be 0–2; index + 3 reaches the matching grayscale copy.
        if (selected) {
            imageView.setImageBitmap(roleBitmaps.get(index));
        } else {
            imageView.setImageBitmap(roleBitmaps.get(index + 3));
        }
    }

    public String getSelectedRoleValue() {
        // Returns null while selectedRole is -1; callers treat null as no role chosen.
        return selectedRole == -1 ? null : roleValues[selectedRole];
    }

    public void releaseBitmaps() {
        // Recycles all six bitmaps, including those currently shown in the role ImageViews, so
        // those views must not be drawn afterwards.
        for (Bitmap bitmap : roleBitmaps) {
            bitmap.recycle();
        }
    }
}
