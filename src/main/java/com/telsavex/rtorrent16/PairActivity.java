/*
 * Builds the pairing screen entirely in code and turns user input into a pairing attempt. onCreate
 * assembles a centered column holding buttons, a hidden typed-entry card, a progress spinner, a
 * status line and, for installs not from the Play Store, a store callout; the buttons are wired to
 * PairActionHandler instances told apart by an index. A scanned QR result arrives in
 * onActivityResult and is parsed into address, code and key hash. It then goes to startPairing,
 * which shows progress and runs PairingWorker on a background thread. A handled permission result
 * moves on to PanelActivity.
 */
package com.telsavex.rtorrent16;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import app.util.CommonUtilsKt;
import app.ixrilin.AddressUtil;
import app.ixrilin.PairingPayload;
import app.util2.AppUtils;
import app.ui.UiFactory;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import kotlin.text.StringsKt;
import kotlin.concurrent.ThreadsKt;

/** Pairing screen: scan the QR code, or type the address and one-time code. */
public final class PairActivity extends ThemedActivity {
    public static int placeholderCode;

    /**
     * These view fields are assigned only in onCreate and are null before it. showTypedForm,
     * setStatus and setBusy dereference them without checks (except typeButton), so those methods
     * must run after onCreate.
     */
    public LinearLayout typedLayout;
    public EditText codeInput;
    public EditText addressInput;
    public TextView statusText;
    public ProgressBar progressBar;
    public Button typeButton;
    /**
     * This flag is written only by setBusy, together with the spinner's visibility.
     */
    public boolean busy;

    @Override
    public final void onCreate(Bundle saved) {
        super.onCreate(saved);
        // Use the app's language override.
        NasClient.applyLanguage(this);
        UiFactory ui = new UiFactory(this);
        DpConverter dp = new DpConverter(ui, 1);
        // Column width, capped at 440dp.
        int col = Math.min(getResources().getConfiguration().screenWidthDp - 48, 440);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        ImageView wordmark = new ImageView(this);
        wordmark.setImageResource(R.drawable.wordmark);
        wordmark.setAdjustViewBounds(true);
        wordmark.setScaleType(ImageView.ScaleType.FIT_START);
        wordmark.setContentDescription(getString(R.string.app_name));
        // Mask 8 forces the top margin to 0 (the 0.0F passed is overridden anyway). Without mask
        // bit 16 the explicit 208dp width, converted to pixels, is used, so the wordmark is not
        // stretched to full width.
        addWithLayout(root, dp, wordmark, 0.0F, ((Number) dp.invoke(208.0F)).intValue(), 8);

        TextView line = UiFactory.createBodyText(ui, getString(R.string.pair_line), 17.0F, 12);
        // Mask 16 makes the line full width, so the 0 width argument is ignored, while the 24dp
        // top margin still applies.
        addWithLayout(root, dp, line, 24.0F, 0, 16);

        // Optional note passed by the caller.
        String note = getIntent().getStringExtra("note");
        // This line appears, in the danger color, only when the launching intent carries a "note"
        // string extra.
        if (note != null) {
            addWithLayout(root, dp, ui.label(note, 15.0F, R.color.danger, 500), 16.0F, 0, 16);
        }

        addWithLayout(root, dp, ui.primaryButton(R.string.pair_scan,
                R.drawable.ic_scan, new PairActionHandler(this, 0)), 36.0F, 0, 16);

        Button type = ui.secondaryButton(R.string.pair_type, new PairActionHandler(this, 1));
        addWithLayout(root, dp, type, 8.0F, 0, 16);
        typeButton = type;

        // Typed-entry form, hidden until needed.
        LinearLayout typed = new LinearLayout(this);
        typed.setOrientation(LinearLayout.VERTICAL);
        typed.setBackground(ui.cardBackground());
        typed.setPadding(((Number) dp.invoke(20.0F)).intValue(), ((Number) dp.invoke(20.0F)).intValue(),
                ((Number) dp.invoke(20.0F)).intValue(), ((Number) dp.invoke(20.0F)).intValue());
        // The form stays hidden until showTypedForm runs, which also hides the type button.
        typed.setVisibility(View.GONE);

        String addrLabel = getString(R.string.pair_address);
        addWithTopMargin(typed, dp, ui.label(addrLabel, 13.0F, R.color.ink_muted, 500), 0.0F);

        EditText address = ui.input("192.168.1.20");
        // The URI text variation gives a keyboard suited to typing host addresses.
        address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        addressInput = address;
        addWithTopMargin(typed, dp, address, 6.0F);

        String codeLabel = getString(R.string.pair_code);
        addWithTopMargin(typed, dp, ui.label(codeLabel, 13.0F, R.color.ink_muted, 500), 16.0F);

        EditText code = ui.input("ABCDE-FGHJK");
        // Forced capitals and no suggestions suit the code format that scanned codes are checked
        // against with CODE_PATTERN.
        code.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        codeInput = code;
        addWithTopMargin(typed, dp, code, 6.0F);

        PairActionHandler pairAction = new PairActionHandler(this, 2);
        Button pair = new Button(this);
        pair.setText(R.string.pair_button);
        pair.setAllCaps(false);
        pair.setTypeface((Typeface) ui.typeface);
        pair.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F);
        pair.setTextColor(getColor(R.color.ink));
        // The mask keeps ink's RGB and ANDs its alpha with 0x22, so an opaque ink (alpha 0xFF)
        // gives a ripple at alpha 0x22, about 13% opacity.
        pair.setBackground(new RippleDrawable(ColorStateList.valueOf(getColor(R.color.ink) & 0x22ffffff),
                ui.roundedBackground(getColor(R.color.ic_bg), getColor(R.color.hairline)), null));
        // Removing the state list animator drops the default press elevation animation, so the
        // button stays flat on the card.
        pair.setStateListAnimator(null);
        pair.setMinHeight((int) ui.dp(52.0F));
        pair.setOnClickListener(new ActionClickListener(2, pairAction));
        addWithTopMargin(typed, dp, pair, 20.0F);
        typedLayout = typed;

        addWithLayout(root, dp, typed, 8.0F, 0, 16);

        Button demo = ui.secondaryButton(R.string.demo_entry, new PairActionHandler(this, 3));
        addWithLayout(root, dp, demo, 0.0F, 0, 16);

        ProgressBar bar = new ProgressBar(this);
        bar.setIndeterminate(true);
        bar.setIndeterminateTintList(ColorStateList.valueOf(getColor(R.color.accent_line)));
        // The spinner stays hidden until setBusy(true) is called.
        bar.setVisibility(View.GONE);
        progressBar = bar;
        LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(((Number) dp.invoke(28.0F)).intValue(),
                ((Number) dp.invoke(28.0F)).intValue());
        barParams.topMargin = ((Number) dp.invoke(20.0F)).intValue();
        root.addView(bar, barParams);

        // The status line starts empty, and setStatus fills and colors it.
        statusText = UiFactory.createBodyText(ui, "", 15.0F, 8);
        addWithLayout(root, dp, statusText, 8.0F, 0, 16);

        // Installs that did not come from the Play Store get a pointer to its listing.
        String installer = null;
        try {
            // On API 30 and above the install source info is queried; older releases use the
            // earlier installer lookup. A lookup failure leaves installer null.
            installer = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? getPackageManager().getInstallSourceInfo(getPackageName()).getInstallingPackageName()
                    : getPackageManager().getInstallerPackageName(getPackageName());
        } catch (Exception ignored) {
        }
        View playCallout = null;
        // A null installer, from a lookup failure or an install with no recorded source, also
        // shows the callout. Only an install recorded from the Play Store package hides it.
        if (!"com.android.vending".equals(installer)) {
            LinearLayout playBox = new LinearLayout(this);
            playBox.setOrientation(LinearLayout.VERTICAL);
            playBox.setBackground(ui.cardBackground());
            playBox.setPadding(((Number) dp.invoke(20.0F)).intValue(), ((Number) dp.invoke(16.0F)).intValue(),
                    ((Number) dp.invoke(20.0F)).intValue(), ((Number) dp.invoke(12.0F)).intValue());
            playBox.addView(ui.label(getString(R.string.play_store_title), 15.0F, R.color.ink, 600));
            playBox.addView(UiFactory.createBodyText(ui, getString(R.string.play_store_line), 13.0F, 8));
            playBox.addView(ui.link(
                    getString(R.string.play_store_open),
                    "https://play.google.com/store/apps/details?id=com.telsavex.rtorrent16"));
            playCallout = playBox;
        }

        LinearLayout credit = new LinearLayout(this);
        credit.setOrientation(LinearLayout.HORIZONTAL);
        credit.addView(ui.link("toolsite.example", "https://www.toolsite.example/"));
        TextView forum = ui.link("talkboard.example", "https://talkboard.example/");
        LinearLayout.LayoutParams forumParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        forumParams.setMarginStart(((Number) dp.invoke(24.0F)).intValue());
        credit.addView(forum, forumParams);

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        // The spacers share spare height 0.8 to 1.2. With 200px to spare, 80px go above the
        // content and 120px go below, on top of the lower gap's 32dp base height, so the content
        // sits slightly above center.
        column.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 0.8f));
        column.addView(root, new LinearLayout.LayoutParams(((Number) dp.invoke((float) col)).intValue(),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        View weightedGap = new View(this);
        LinearLayout.LayoutParams gapParams = new LinearLayout.LayoutParams(0, 0, 1.2f);
        gapParams.height = ((Number) dp.invoke(32.0F)).intValue();
        column.addView(weightedGap, gapParams);
        if (playCallout != null) {
            LinearLayout.LayoutParams calloutParams = new LinearLayout.LayoutParams(((Number) dp.invoke((float) col)).intValue(),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            calloutParams.bottomMargin = ((Number) dp.invoke(8.0F)).intValue();
            column.addView(playCallout, calloutParams);
        }
        LinearLayout.LayoutParams creditParams = new LinearLayout.LayoutParams(((Number) dp.invoke((float) col)).intValue(),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        creditParams.bottomMargin = ((Number) dp.invoke(8.0F)).intValue();
        column.addView(credit, creditParams);
        ScrollView scroller = new ScrollView(this);
        // fillViewport stretches the column to the screen height so the weighted spacers have room
        // to split. When content is taller than the screen, the column scrolls and the spacers
        // keep only their base heights of 0 and 32dp.
        scroller.setFillViewport(true);
        scroller.addView(column);
        FrameLayout host = new FrameLayout(this);
        host.addView(scroller);
        ImageView settings = ui.iconButton(R.drawable.ic_settings, R.string.settings_title,
                getColor(R.color.ink_muted), new PairActionHandler(this, 4));
        FrameLayout.LayoutParams settingsParams = new FrameLayout.LayoutParams(
                ((Number) dp.invoke(48.0F)).intValue(), ((Number) dp.invoke(48.0F)).intValue(),
                Gravity.TOP | Gravity.END);
        settingsParams.topMargin = ((Number) dp.invoke(4.0F)).intValue();
        settingsParams.setMarginEnd(((Number) dp.invoke(4.0F)).intValue());
        // The icon is added after the scroller, so it draws above it in the top end corner and
        // does not scroll with the content.
        host.addView(settings, settingsParams);
        setContentView(host);
        AppUtils.applyWindowInsets(this, host);
        CommonUtilsKt.setWindowColors(this, host, getColor(R.color.ic_bg));

        ui.animateIn(root);
    }

    /**
     * This method is called when the scanner reports a missing camera permission. It swaps the
     * type button for the form and puts focus on the address field.
     */
    public final void showTypedForm() {
        typedLayout.setVisibility(View.VISIBLE);
        if (typeButton != null) {
            typeButton.setVisibility(View.GONE);
        }
        addressInput.requestFocus();
    }

    /**
     * The parameters are ordered (address, code, spkiHash), unlike PairingWorker's arguments. Busy
     * state and status are set on the calling thread before the worker starts, and this method
     * never clears them.
     */
    public final void startPairing(String address, String code, String spkiHash) {
        setBusy(true);
        setStatus(getString(R.string.pairing), false);
        // PairingWorker takes the pin (the approved key hash) before the address, and the code last.
        ThreadsKt.thread(true, false, null, null, -1, new PairingWorker(this, spkiHash, address, code));
    }

    public final void setStatus(String text, boolean error) {
        statusText.setText(text);
        // Errors use the danger color; other messages use the muted ink color.
        statusText.setTextColor(getColor(error ? R.color.danger : R.color.ink_muted));
    }

    public final void setBusy(boolean isBusy) {
        busy = isBusy;
        progressBar.setVisibility(isBusy ? View.VISIBLE : View.GONE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // parseActivityResult returns null for a request code that is not the scanner's, and
            // such a result goes to the default handling.
            IntentResult scan = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (scan == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            String contents = scan.getContents();
            // Null contents mean the scan ended without a code. Only a missing camera permission
            // opens the typed form; a plain cancel leaves the screen unchanged.
            if (contents == null) {
                // Camera permission was denied in the scanner itself.
                boolean denied = data != null
                        && data.getBooleanExtra("MISSING_CAMERA_PERMISSION", false);
                if (denied) {
                    showTypedForm();
                }
                return;
            }
            // Expected form: rtorrent16://pair?a=<address>&c=<code>&k=<key>
            PairingPayload pairing = null;
            String text = StringsKt.trim(contents).toString();
            // The prefix check is case-sensitive. Any other text, including the same scheme in
            // different letter case, leaves pairing null and shows err_bad_qr.
            if (StringsKt.startsWith(text, "rtorrent16://pair?", false)) {
                HashMap<String, String> query = new HashMap<>();
                for (String part : (List<String>) StringsKt.split(StringsKt.substringAfter(text, '?', text), new char[]{'&'}, false, 0)) {
                    String key = StringsKt.substringBefore(part, '=', part);
                    String value;
                    try {
                        // URLDecoder also turns '+' into a space. This overload declares the
                        // checked UnsupportedEncodingException, which the outer catch passes
                        // through rethrow.
                        value = URLDecoder.decode(StringsKt.substringAfter(part, '=', ""), "UTF-8");
                    } catch (IllegalArgumentException badEscape) {
                        // An incomplete or invalid percent escape makes it a bad code.
                        setStatus(getString(R.string.err_bad_qr), true);
                        return;
                    }
                    if (key.length() > 0) {
                        // If a key repeats, its last value wins.
                        query.put(key, value);
                    }
                }
                String rawAddress = query.get("a");
                if (rawAddress != null) {
                    String address = AddressUtil.normalizeAddress(rawAddress);
                    if (address != null) {
                        String code = query.get("c");
                        if (code != null) {
                            String rawKey = query.get("k");
                            if (rawKey != null) {
                                String keyHash = AddressUtil.normalizeKey(rawKey);
                                // All checks must pass: "a" normalizes, "c" is present and matches
                                // CODE_PATTERN, and "k" is present and normalizes. Any failure
                                // leaves pairing null.
                                if (keyHash != null && AddressUtil.CODE_PATTERN.matches(code)) {
                                    pairing = new PairingPayload(address, keyHash, code);
                                }
                            }
                        }
                    }
                }
            }
            if (pairing == null) {
                setStatus(getString(R.string.err_bad_qr), true);
                return;
            }
            // The arguments follow startPairing's (address, code, key hash) order, with the
            // payload's pin passed as the key hash.
            startPairing(pairing.address, pairing.code, pairing.pin);
        } catch (Throwable thrown) {
            // rethrow always throws itself. The outer throw only tells the compiler that this path
            // ends, so the method needs no throws clause for checked exceptions.
            throw rethrow(thrown);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 7 is handled. The flags clear the task so Back cannot return here, and
        // finish closes this screen.
        if (requestCode == 7) {
            DeviceKeyManager.init(this);
            startActivity(new Intent(this, PanelActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    /**
     * Unlike addWithLayout, this helper always lays the child out at full width with the given top
     * margin, and it accepts only TextView children.
     */
    public static final void addWithTopMargin(LinearLayout parent, DpConverter dp, TextView child, float topDp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ((Number) dp.invoke(topDp)).intValue();
        parent.addView(child, params);
    }

    // Mask bit 8 drops the top margin, bit 16 makes the child full width.
    public static void addWithLayout(LinearLayout parent, DpConverter dp, View child, float topDp,
            int width, int mask) {
        // With mask 24 both bits apply: top margin 0 and full width. With mask 0, topDp and width
        // are used as given; width is in pixels or a LayoutParams constant.
        float top = (mask & 8) != 0 ? 0.0F : topDp;
        int childWidth = (mask & 0x10) != 0 ? ViewGroup.LayoutParams.MATCH_PARENT : width;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                childWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ((Number) dp.invoke(top)).intValue();
        parent.addView(child, params);
    }

    // Rethrows checked exceptions (URLDecoder) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure makes the cast to T unchecked, so any Throwable, checked or not, is thrown
        // unchanged. The declared RuntimeException return value is never produced.
        throw (T) thrown;
    }
}
