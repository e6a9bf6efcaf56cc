package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravik.cherry.R;

/**
 * mode fixes the role. Mode 0 shows a looping loading animation built in the constructor; mode 1
 * shows a corner menu built in onCreate. clickListener holds the animation in mode 0 and must hold
 * a View.OnClickListener in mode 1.
 */
public final class LoadingDialog extends Dialog
{
	public final int mode;
    public Object clickListener;

	public LoadingDialog(Context context)
	{
		super(context, R.style.Exitdialog);

		this.mode = 0;

		View v = LayoutInflater.from(context).inflate(R.layout.live_loading_dialog1, null);
		TextView msg = (TextView)v.findViewById(R.id.live_loading_tv);
		ImageView spaceshipImage = (ImageView)v.findViewById(R.id.live_loading_img);
		spaceshipImage.setBackgroundResource(R.drawable.loading);

		/* use drawable anim */
		AnimationDrawable spaceshipAnimation = (AnimationDrawable)spaceshipImage.getBackground();
		spaceshipAnimation.setOneShot(false);
		this.clickListener = spaceshipAnimation;

		setContentView(v);
		// 8 is FLAG_NOT_FOCUSABLE, so key input stays with the window behind.
		getWindow().setFlags(8, 8);
		/* start anim */
		spaceshipAnimation.start();
	}

	@Override
	public void dismiss()
	{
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
		switch(this.mode)
		{
		default:
			super.onCreate(savedInstanceState);
			break;

		case 1:
			super.onCreate(savedInstanceState);

			setCancelable(true);
			setContentView(R.layout.dialog_pip_menu);

			View dialog = findViewById(R.id.pip_menu);
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			// 85 is Gravity.BOTTOM | Gravity.RIGHT (80 + 5), so x and y are offsets from the right
			// and bottom edges.
			attributes.gravity = 85;
			attributes.format = 1;
			attributes.x = 20;
			attributes.y = 188;
			getWindow().setAttributes(attributes);

			// Assign clickListener before the dialog is created; if it is null, the menu buttons
			// get no handler.
			View.OnClickListener listener = (View.OnClickListener)this.clickListener;

			TextView pc = (TextView)findViewById(R.id.pip_close);
			pc.setOnClickListener(listener);

			TextView ps = (TextView)findViewById(R.id.pip_switch);
			ps.setOnClickListener(listener);

			TextView pa = (TextView)findViewById(R.id.pip_add);
			pa.setOnClickListener(listener);
			pa.requestFocus();
			break;
		}
	}
}
