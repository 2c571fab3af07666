/*
 * Gives subclass screens a shared toolbar. The full initToolbar looks up the toolbar, title, back
 * image, right-hand text and multifunctional image from the current layout and fills whichever
 * exist, and the shorter initToolbar overloads all forward to it with nulls. The public helpers
 * then post visibility, clickability and colour changes onto the view fields it stored, so they
 * need initToolbar to have run on a layout that contains those views. updateTextColor ties an
 * EditText to the right-hand text, so the text is enabled and recoloured only while the input
 * differs from a given value and is not empty.
 */
package one.widebox.umbus.activity;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import one.widebox.umbus.R;
import one.widebox.umbus.components.AppManager;

public class ProtectedActivity extends BaseActivity {
    Toolbar toolbar;
    TextView tvTitle;
    ImageView ivBack;
    TextView tvRight;
    ImageView multifunctionalImage;

    /**
     * Takes only a title and a back flag, with no right text or extra icon, so only the title and
     * back parts of the full overload act.
     */
    protected void initToolbar(String title, Boolean back) {
        initToolbar(title, back, null, null, null, null);
    }

    protected void initToolbar(String title, Boolean back, String rightText, View.OnClickListener onClickListener) {
        initToolbar(title, back, rightText, null, null, onClickListener);
    }

    protected void initToolbar(String title, Boolean backVisible, Integer backIcon, View.OnClickListener onClickListener) {
        initToolbar(title, backVisible, null, backIcon, null, onClickListener);
    }
    protected void initToolbar(String title, Boolean backVisible, Integer backIcon, Integer multifunctionalIcon, View.OnClickListener onClickListener) {
        initToolbar(title, backVisible, null, backIcon, multifunctionalIcon, onClickListener);
    }

    /**
     * Each view lookup is null-checked, so a layout lacking any of these ids still works.
     * setContentView must come first because the lookups go through the current layout. The same
     * onClickListener is attached to both tvRight and multifunctionalImage when each is enabled,
     * so one listener serves both and has to tell them apart by view.
     */
    protected void initToolbar(String title, Boolean backVisible, String rightText, Integer backIcon, Integer multifunctionalIcon, View.OnClickListener onClickListener) {
        toolbar = findViewById(R.id.toolbar_head);
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.backImage);
        tvRight = findViewById(R.id.tvRight);
        multifunctionalImage = findViewById(R.id.multifunctionalImage);

        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
        // backVisible is unboxed here, so the back image is wired only when it is true. A given
        // backIcon replaces the default back drawable.
        if (ivBack != null && backVisible) {
            if (backIcon == null) {
                ivBack.setImageResource(R.drawable.back);
            } else {
                ivBack.setImageResource(backIcon);
            }
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppManager.getAppManager().finishActivity();
                }
            });
        }
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        // Any non-null rightText, even an empty one, sets the text and attaches the listener.
        if (tvRight != null && rightText != null) {
            tvRight.setText(rightText);
            tvRight.setOnClickListener(onClickListener);
        }
        // The image is only made visible here, so it keeps its layout-defined visibility unless an
        // icon is passed.
        if (multifunctionalImage != null && multifunctionalIcon != null) {
            multifunctionalImage.setVisibility(View.VISIBLE);
            multifunctionalImage.setImageResource(multifunctionalIcon);
            multifunctionalImage.setOnClickListener(onClickListener);
        }
    }

    /**
     * Posting queues the change on the view's UI thread, so callers may be on another thread.
     * Every update helper below uses the same pattern, and each needs tvRight or
     * multifunctionalImage to have been set by initToolbar.
     */
    public void setTextColor(final int color) {
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setTextColor(color);
            }
        });

    }


    public void updateImageUIVISIBLE() {
        multifunctionalImage.post(new Runnable() {
            @Override
            public void run() {
                multifunctionalImage.setVisibility(View.VISIBLE);
            }
        });
    }


    public void updateImageUIINVISIBLE() {
        multifunctionalImage.post(new Runnable() {
            @Override
            public void run() {
                multifunctionalImage.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void updateImageOnClickTrue() {
        multifunctionalImage.post(new Runnable() {
            @Override
            public void run() {
                multifunctionalImage.setClickable(true);
            }
        });
    }

    public void updateImageOnClickFalse() {
        multifunctionalImage.post(new Runnable() {
            @Override
            public void run() {
                multifunctionalImage.setClickable(false);
            }
        });
    }

    public void updateTextUIVISIBLE() {
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setVisibility(View.VISIBLE);
            }
        });
    }


    public void updateTextUIINVISIBLE() {
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void updateTextOnClickTrue() {
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setClickable(true);
            }
        });
    }

    public void updateTextOnClickFalse() {
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setClickable(false);
            }
        });
    }

    /**
     * Starts with the right text unclickable, then on each edit compares the whole input to
     * editTextValue. For example, with value abc, typing abcd enables it with changeColor, and
     * deleting back to abc or to empty disables it with unChangeColor. Both colours are resource
     * ids resolved through getResources().
     */
    public void updateTextColor(EditText editText, final String editTextValue, final int changeColor, final int unChangeColor) {
        updateTextOnClickFalse();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                if (input.equals(editTextValue) || input.length() == 0) {
                    updateTextOnClickFalse();
                    setTextColor(getResources().getColor(unChangeColor));
                } else {
                    updateTextOnClickTrue();
                    setTextColor(getResources().getColor(changeColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Empty request hooks, so subclasses override only the ones they need; StopActivity's override
     * of the second still calls this one.
     */
    @Override
    protected void onSuccessFromRequest() {

    }

    @Override
    protected void onAdditionalFromRequest() {

    }
}
