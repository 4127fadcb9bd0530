/*
 * A stateless singleton that renders one text item. B casts its three untyped arguments and calls
 * content. content reads a string resource through the composer, takes AppTypography's default
 * text style, and passes both to w0_2.b. It also passes a modifier built by y_2.m from h_2.n,
 * whose only nonzero values are 12 and 8.
 */
package app.core;

import b0.w0_2;

import d0.l_2;
import d0.n_2;

import hd.q_2;

import id.s_2;

import o0.h_2;

import o1.f0_2;

import t0.e2_2;

import u.y_2;

import uc.a0_2;

import ui.theme.AppTypography;

public final class AnimatedVisibilityContent extends s_2 implements q_2 {

	public static final AnimatedVisibilityContent INSTANCE = new AnimatedVisibilityContent();

	public AnimatedVisibilityContent() {
		super(3);
	}

	public final void content(o.d_2 $this$AnimatedVisibility, l_2 $composer, int $changed) {
		if (n_2.M()) {
			n_2.X(-1462816643, $changed, -1, "mobi.valremex.nd.ComposableSingletons$PremiumStreamAnimationKt.lambda-1.<anonymous> (PremiumStreamAnimation.kt:105)");
		}

		h_2 modifier = y_2.m(
				h_2.n,
				b2.h_2.i(12),
				0.0F,
				b2.h_2.i(8),
				0.0F,
				10,
				null
		);
		String text = l1.h_2.a(2132017744, $composer, 0);
		f0_2 textStyle = AppTypography.getDefaultTextStyle();

		w0_2.b(text, modifier, e2_2.b.f(), 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, null, textStyle, $composer, 432, 196608, 32760);
		if (n_2.M()) {
			n_2.W();
		}

	}

	@Override
	public Object B(Object scope, Object composer, Object changed) {
		// The casts throw ClassCastException on other argument types; the result is always a0_2.a.
		this.content((o.d_2) scope, (l_2) composer, ((Number) changed).intValue());
		return a0_2.a;
	}
}
