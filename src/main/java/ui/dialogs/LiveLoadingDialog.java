/*
 * A non-focusable loading dialog that blinks by swapping two image views on a Handler loop. The
 * constructor inflates the layout and posts animationRunnable at once. onAnimationFrame toggles
 * the images by frame parity and reposts the runnable after 300 ms. dismiss removes the pending
 * post, which ends the loop.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import app.cherry.handlers.MultiRunnable;


import com.dorravik.cherry.R;

public final class LiveLoadingDialog extends Dialog
{
	public final Handler handler;
	public final MultiRunnable animationRunnable;
	public final ImageView whiteImage;
	public final ImageView redImage;
	public int frame;

	public LiveLoadingDialog(Context context)
	{
		super(context, R.style.Exitdialog);

		// new Handler() binds to the constructing thread's looper, so the dialog must be built on
		// a thread that has one.
		this.handler = new Handler();
		this.animationRunnable = new MultiRunnable(26, this);
		this.frame = 0;

		View layout = LayoutInflater.from(context).inflate(R.layout.live_loading_dialog, null);
		this.whiteImage = (ImageView)layout.findViewById(R.id.live_loading_white);
		this.redImage = (ImageView)layout.findViewById(R.id.live_loading_red);

		setContentView(layout);

		// This window does not take key focus.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		/* start anim */
		this.handler.post(this.animationRunnable);
	}

	public void onAnimationFrame()
	{
		// Even frames show the white image, odd frames the red one.
		this.whiteImage.setVisibility(this.frame % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
		this.redImage.setVisibility(this.frame % 2 == 0 ? View.INVISIBLE : View.VISIBLE);
		// Only the parity of frame is used: frames 0, 2 and 4 show white, and frames 1 and 3 show
		// red.
		this.frame++;
		// Each frame reposts the runnable, so the loop runs until dismiss removes it.
		this.handler.postDelayed(this.animationRunnable, 300L);
	}

	@Override
	public void dismiss()
	{
		// Stops the animation; cancel() also ends here.
		this.handler.removeCallbacks(this.animationRunnable);
		super.dismiss();
	}
}
