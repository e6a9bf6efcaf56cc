/*
 * Builds a selector ColorStateList from an existing one, with both colors given doubled alpha
 * capped at 255. The selected state takes the source's selected-and-pressed color. Every other
 * state takes the source's pressed color.
 */
package ui.colors;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

import androidx.core.graphics.ColorUtils;

public abstract class SelectorColors
{
	public static final int[] statePressed = { android.R.attr.state_pressed };
	public static final int[] stateSelected = { android.R.attr.state_selected };
	public static final int[] stateSelectedPressed = { android.R.attr.state_selected, android.R.attr.state_pressed };

	// Builds a selected/default color list whose colors have twice the alpha of the source state colors.
	public static ColorStateList buildSelectorColors(ColorStateList listColors)
	{
        int color = 0;
        // A null source gives color 0, so both results are fully transparent.
        if (listColors != null)
            color = listColors.getColorForState(SelectorColors.stateSelectedPressed, listColors.getDefaultColor());
		// Example: alpha 96 becomes 192, while alpha 160 would give 320 and is capped at 255.
		int colorSelected = ColorUtils.setAlphaComponent(
		        color, Math.min(Color.alpha(color) * 2, 255));

		// Order matters because a ColorStateList uses the first matching state set, and
		// StateSet.NOTHING matches any state, so it must come last.
		int[][] states = new int[][]
        {
			SelectorColors.stateSelected,
			StateSet.NOTHING
		};

        color = 0;
		if (listColors != null)
            color = listColors.getColorForState(SelectorColors.statePressed, listColors.getDefaultColor());
		int colorPressed = ColorUtils.setAlphaComponent(
		        color, Math.min(Color.alpha(color) * 2, 255));

		int[] colors = new int[]
        {
			colorSelected,
			colorPressed
		};

        return new ColorStateList(states, colors);
	}
}
