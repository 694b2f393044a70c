package app.vpn.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.talriren.proxy.android.vpn.R;
import com.talriren.proxy.android.vpn.databinding.DialogVpnBinding;
import com.talriren.proxy.android.vpn.utils.UtilsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Confirmation dialog that counts down and connects by itself when the count runs out, unless the
 * user submits or closes it first.
 */
public final class VpnDialog extends DialogFragment {

    public static final Factory FACTORY = new Factory();

    public Function0<Unit> onConnect;

    public Function0<Unit> onDismissed;

    public Context context;
    public DialogVpnBinding binding;
    /**
     * Seconds left; it drops below zero only on the tick that connects.
     */
    public int countdown;
    public Handler handler;
    public Runnable tickTask;

    /**
     * For the system, which restores a showing dialog through this constructor. The pick behind it
     * ended with the process, so it connects nothing and MainActivity closes it.
     */
    public VpnDialog() {
        this(() -> Unit.INSTANCE, () -> Unit.INSTANCE);
    }

    public VpnDialog(Function0<Unit> connect, Function0<Unit> dismiss) {
        super();
        this.countdown = 3;
        this.handler = new Handler(Looper.getMainLooper());
        // Counts down once a second and connects when the count runs out.
        tickTask = new Runnable() {
            @Override
            public void run() {
                // Decrement before showing. Starting at 3, the text reads 3 when the view is
                // created, then 2, 1 and 0 one second apart; one second later -1 shows as
                // onConnect runs and the dialog closes, about four seconds in all.
                --countdown;
                updateCountText();
                if (countdown >= 0) {
                    handler.postDelayed(this, 1000L);
                } else {
                    onConnect.invoke();
                    // The screen may have saved its state already (the user left it during the
                    // count); a plain dismiss would then throw.
                    dismissAllowingStateLoss();
                }
            }
        };
        this.onConnect = connect;
        this.onDismissed = dismiss;
    }


    public static final void onSubmitClicked(VpnDialog dialog, View view) {
        // Submit connects at once; dismissing then reaches onDismiss, which removes the pending
        // tick so onConnect does not run a second time.
        dialog.onConnect.invoke();
        dialog.dismiss();
    }

    public static final void onCloseClicked(VpnDialog dialog, View view) {
        dialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        // Width is two thirds of the screen width, divided first: 1080 gives 720, 1000 gives 666.
        // The context is set in onAttach, which runs before onStart.
        window.setLayout(UtilsKt.getScreenWidth(this.context, false) / 3 * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.binding.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onSubmitClicked(VpnDialog.this, view);

            }
        });
        this.binding.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onCloseClicked(VpnDialog.this, view);
            }
        });
        this.updateCountText();
        // The first tick comes one second after the initial count is shown.
        this.handler.postDelayed(this.tickTask, 1000L);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside closes the dialog, which also goes through onDismiss and stops the
        // countdown.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public final void updateCountText() {
        this.binding.tvCount.setText(this.getString(R.string.dialog_v, this.countdown));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing the tick stops the countdown however the dialog closes, so onConnect cannot
        // fire after a close.
        this.handler.removeCallbacks(this.tickTask);
        this.onDismissed.invoke();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialogFragment creates the dialog before the view, so getDialog is already set here.
        Dialog dialog = this.getDialog();
        Window window = dialog.getWindow();
        // A transparent colour, so the window adds no background behind the layout.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        this.binding = DialogVpnBinding.inflate(inflater, container, false);
        return this.binding.getRoot();
    }

    public static final class Factory {
        public Factory() {
        }

        public final VpnDialog create(Function0<Unit> connect, Function0<Unit> dismiss) {
            return new VpnDialog(connect, dismiss);
        }

    }
}
