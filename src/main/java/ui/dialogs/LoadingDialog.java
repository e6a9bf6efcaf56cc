/*
 * A loading dialog with two modes fixed by the constructor. The one-argument constructor (mode 0)
 * builds a non-focusable dialog and starts a looping frame animation at once; dismiss stops that
 * animation. The two-argument constructor (mode 1) builds nothing until onCreate, which places a
 * cancelable menu window at the bottom right and wires three buttons to the listener held in
 * clickListener. That field holds the animation in mode 0 and must hold a View.OnClickListener in
 * mode 1.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.cherry.R;

public final class LoadingDialog extends Dialog
{
	public final int mode;
    /**
     * Holds the AnimationDrawable in mode 0. In mode 1 it is cast to View.OnClickListener in
     * onCreate, so it must be set before the dialog is shown.
     */
    public Object clickListener;

	public LoadingDialog(Context context)
	{
		super(context, R.style.Exitdialog);

		this.mode = 0;

		View v = LayoutInflater.from(context).inflate(R.layout.live_loading_dialog1, null);
		ImageView spaceshipImage = (ImageView)v.findViewById(R.id.live_loading_img);
		// The background is set from the resource first, so getBackground() returns the
		// AnimationDrawable cast below.
		spaceshipImage.setBackgroundResource(R.drawable.loading);

		/* use drawable anim */
		AnimationDrawable spaceshipAnimation = (AnimationDrawable)spaceshipImage.getBackground();
		// Loops the animation rather than stopping on its last frame.
		spaceshipAnimation.setOneShot(false);
		this.clickListener = spaceshipAnimation;

		setContentView(v);
		// Key input stays with the window behind.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		/* start anim */
		spaceshipAnimation.start();
	}

	@Override
	public void dismiss()
	{
		// Mode 0 stops the animation before dismissing; any other mode just dismisses.
		switch(this.mode)
		{
		default:
			super.dismiss();
			break;

		case 0:
			((AnimationDrawable)this.clickListener).stop();
		    super.dismiss();
			break;
		}
	}

	public LoadingDialog(Context context, int theme)
	{
		super(context, theme);

		this.mode = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Mode 0 already built its content in the constructor, so only mode 1 sets a layout here.
		switch(this.mode)
		{
		default:
			super.onCreate(savedInstanceState);
			break;

		case 1:
			super.onCreate(savedInstanceState);

			setCancelable(true);
			setContentView(R.layout.dialog_pip_menu);

			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			// Anchored at the bottom right, so x and y are offsets from the right
			// and bottom edges.
			attributes.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			attributes.format = PixelFormat.RGBA_8888;
			// Example: x 20 and y 188 place the window 20 px in from the right edge and 188 px up
			// from the bottom.
			attributes.x = 20;
			attributes.y = 188;
			getWindow().setAttributes(attributes);

			View.OnClickListener listener = (View.OnClickListener)this.clickListener;

			TextView closeButton = (TextView)findViewById(R.id.pip_close);
			closeButton.setOnClickListener(listener);

			TextView switchButton = (TextView)findViewById(R.id.pip_switch);
			switchButton.setOnClickListener(listener);

			TextView addButton = (TextView)findViewById(R.id.pip_add);
			addButton.setOnClickListener(listener);
			// Focus starts on the add button.
			addButton.requestFocus();
			break;
		}
	}
}
