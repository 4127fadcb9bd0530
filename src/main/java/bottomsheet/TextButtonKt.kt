/*
 * Renders a clickable button whose content is an optional icon followed by the upper-cased text of
 * a string resource, styled with brushes built from the border and fill color pairs of
 * GradientColors. NozyTextButton resolves defaulted parameters from defaultMask and stores a
 * Boolean pressed flag and a coroutine scope in the composer, so both are reused on later passes.
 * Its click handler ignores clicks while the flag is set, and a block launched in that scope
 * clears the flag again. The small helpers below read and write that flag, choose between two
 * width modifiers by a fill flag, and chain an optional modifier onto a base one.
 */
package bottomsheet

import androidx.compose.ui.platform.t3_2
import androidx.compose.ui.platform.x0_2

import b2.e_2

import com.android.volley.view.R

import d0.e0_2
import d0.h1_2
import d0.k2_2
import d0.l_2
import d0.n1_2
import d0.n_2
import d0.p1_2
import d0.v_2
import d0.w0_2
import d0.y1_2

import g1.z_2

import hd.a_2
import hd.q_2

import java.util.Locale

import o1.f0_2

import ui.compose.b0_2
import ui.compose.i_2
import ui.compose.k_2
import ui.compose.p_2

import q0.c_2

import t.m_2

import t0.e2_2
import t0.t1_2

import td.n0_2

import u.h0_2
import u.j0_2
import u.k0_2
import u.y_2

import ui.theme.AppTypography

import y.f_2
import y.g_2

/**
 * Each bit of defaultMask marks a parameter the caller left out: 0x1 replaces modifier with
 * o0.h_2.n, 0x10 forces fillWidth to false and 0x40 forces enabled to true, while other parameters
 * have no default handling. For example defaultMask = 0x41 uses the base modifier and enabled =
 * true but keeps the passed fillWidth.
 */
fun NozyTextButton(
    modifier: o0.h_2,
    textResId: Int,
    iconResId: Int,
    gradientColors: GradientColors,
    fillWidth: Boolean,
    clickListener: a_2,
    enabled: Boolean,
    composer: l_2,
    changed: Int,
    defaultMask: Int
) {
    val localModifier = modifier
    val localEnabled = enabled

    val startedComposer = composer.q(1292049136)
    val chainedModifier = if (defaultMask and 1 != 0) o0.h_2.n else localModifier
    val actualFillWidth = if (defaultMask and 0x10 != 0) false else fillWidth
    val actualEnabled = if (defaultMask and 0x40 != 0) true else localEnabled

    if (n_2.M()) {
        n_2.X(1292049136, changed, -1, "com.example.videochat.dialogs.bottomsheet.NozyTextButton (NozyTextButton.kt:52)")
    }

    val shape: f_2 = g_2.c(b2.h_2.i(28))

    startedComposer.e(-492369756)
    val stateHolder = startedComposer.g()
    val empty = l_2.a.a()

    // The flag is created with false only when the slot read back equals the empty marker, so
    // later passes reuse the same object and the click guard sees the value left by the previous
    // click.
    val pressedState: w0_2 = if (stateHolder == empty) {
        val newState = y1_2.e(false, null, 2, null)
        startedComposer.H(newState)
        newState
    } else {
        stateHolder as w0_2
    }
    startedComposer.M()

    startedComposer.e(773894976)
    startedComposer.e(-492369756)
    var scopeHolder = startedComposer.g()
    // The scope holder is created once in the same way, and the delayed reset in the click handler
    // launches into the scope taken from it.
    if (scopeHolder == empty) {
        val compositionScope = e0_2.i(zc.h_2.a, startedComposer)
        val newScope = v_2(compositionScope)
        startedComposer.H(newScope)
        scopeHolder = newScope
    }
    startedComposer.M()
    val coroutineScope: n0_2 = (scopeHolder as v_2).c()
    startedComposer.M()

    // The border brush uses the two border colors, while the fill colors are used separately for
    // the brush inside the content lambda.
    val gradientBrush = t1_2.a_2.b(
        t1_2.b,
        vc.r_2.k(
            arrayOf(
                e2_2.g(gradientColors.borderStartColor()),
                e2_2.g(gradientColors.borderEndColor())
            )
        ),
        0f,
        0f,
        0,
        14,
        null
    )

    val border = q.l_2(b2.h_2.i(2), gradientBrush, null)
    val baseModifier = o0.h_2.n
    val mainModifier = y_2.k(
        k0_2.y(
            k0_2.u(chainModifier(baseModifier, chainedModifier), null, false, 3, null),
            null,
            false,
            3,
            null
        ),
        b2.h_2.i(24),
        0f,
        2,
        null
    )

    // One shape value is passed to the border, clip and background calls, so changing it changes
    // all three outlines together.
    val borderedModifier = c_2.a(k_2.e(mainModifier, border, shape), shape)
    val backgroundColor = ui.theme.AppColors.getSurfaceColor()
    val finalModifier = i_2.c(borderedModifier, backgroundColor, shape)

    startedComposer.e(-492369756)
    var rippleState = startedComposer.g()
    if (rippleState == empty) {
        rippleState = t.l_2.a()
        startedComposer.H(rippleState)
    }
    startedComposer.M()
    val typedRippleState = rippleState as m_2

    val content: q_2 = q_2@{ scope: u.l_2, contentComposer: l_2, contentChanged: Int ->
        var calculatedChanged = contentChanged
        // When the low bits (0xe) carry nothing for scope, they are derived from P(scope): 4 when
        // it returns true, 2 when false.
        if ((contentChanged and 0xe) == 0) {
            calculatedChanged = calculatedChanged or (if (contentComposer.P(scope)) 4 else 2)
        }

        // The body is skipped only when the masked bits equal 18 and v() returns true; in every
        // other case the row, icon and text are emitted again.
        if ((calculatedChanged and 91) != 18 || !contentComposer.v()) {
            if (n_2.M()) {
                n_2.X(-1797023802, contentChanged, -1, "com.example.videochat.dialogs.bottomsheet.NozyTextButton.<anonymous> (NozyTextButton.kt:109)")
            }

            val buttonContentModifier = c_2.a(
                y_2.i(
                    widthModifier(k0_2.u(o0.h_2.n, null, false, 3, null), actualFillWidth),
                    b2.h_2.i(6)
                ),
                g_2.c(b2.h_2.i(22))
            )
            val centerModifier = scope.b(buttonContentModifier, o0.b_2.a.b())
            val gradientTextBrush = t1_2.a_2.b(
                t1_2.b,
                vc.r_2.k(
                    arrayOf(
                        e2_2.g(gradientColors.fillStartColor()),
                        e2_2.g(gradientColors.fillEndColor())
                    )
                ),
                0f,
                0f,
                0,
                14,
                null
            )
            val buttonTextModifier = i_2.b(centerModifier, gradientTextBrush, null, 0f, 6, null)
            val alignedModifier = y_2.j(buttonTextModifier, b2.h_2.i(32), b2.h_2.i(10))
            val arrangement = u.c_2.a
            val center = o0.b_2.a.f()

            contentComposer.e(693286680)
            val rowMeasurePolicy: z_2 = h0_2.a(arrangement.a(), center, contentComposer, 54)

            contentComposer.e(-1323940314)
            val density = contentComposer.Q(x0_2.d()) as e_2
            val layoutDirection = contentComposer.Q(x0_2.g()) as b2.p_2
            val viewConfig = contentComposer.Q(x0_2.i()) as t3_2
            val node = i1.g_2.j
            val factory = node.a()
            val measureBlock = g1.r_2.a(alignedModifier)
            if (contentComposer.x() !is d0.f_2) d0.i_2.c()
            contentComposer.u()
            if (contentComposer.n()) contentComposer.t(factory) else contentComposer.G()
            contentComposer.w()
            val updater = k2_2.a(contentComposer)
            k2_2.b(updater, rowMeasurePolicy, node.d())
            k2_2.b(updater, density, node.b())
            k2_2.b(updater, layoutDirection, node.c())
            k2_2.b(updater, viewConfig, node.f())
            contentComposer.i()
            measureBlock.B(p1_2.a(p1_2.b(contentComposer)), contentComposer, 0)
            contentComposer.e(2058660585)
            val rowScope = j0_2.a

            contentComposer.e(1274659534)
            // An iconResId of -1 means no icon, so only the text is placed in the row, without the
            // icon's trailing 8 spacing.
            if (iconResId != -1) {
                val painter = l1.f_2.d(iconResId, contentComposer, (changed shr 6) and 14)
                val iconModifier = k0_2.q(
                    y_2.m(o0.h_2.n, 0f, 0f, b2.h_2.i(8), 0f, 11, null),
                    b2.h_2.i(24)
                )
                b0_2.a(painter, "", iconModifier, null, null, 0f, null, contentComposer, 440, 120)
            }
            contentComposer.M()

            // Upper-casing with Locale.ROOT keeps the result independent of the device locale,
            // avoiding language-specific letter mappings such as those for i.
            val textSource = l1.h_2.a(textResId, contentComposer, (changed shr 3) and 14)
            val upperText = textSource.uppercase(Locale.ROOT)
            val buttonTextStyle: f0_2 = AppTypography.getDefaultTextStyle()
            val fontSize = b2.r_2.c(15)

            b0.w0_2.b(
                upperText,
                null,
                e2_2.b.f(),
                fontSize,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                null,
                buttonTextStyle,
                contentComposer,
                3456,
                196608,
                32754
            )

            contentComposer.M()
            contentComposer.N()
            contentComposer.M()
            contentComposer.M()

            if (n_2.M()) {
                n_2.W()
            }
        } else {
            contentComposer.C()
        }
    }

    // actualEnabled goes to the clickable call, while the click lambda itself checks only the
    // pressed flag.
    val clickableModifier = p_2.c(
        finalModifier,
        typedRippleState,
        c0.l_2.e(true, 0f, ui.theme.ColorResources.colorResource(R.attr.colorControlHighlight, startedComposer, 0), startedComposer, 6, 2),
        actualEnabled,
        null,
        null,
        {
            // Ignore clicks until the previous one has been released again
            if (!isPressed(pressedState)) {
                // The flag is set before the listener runs, so any click arriving while the
                // listener runs or before the reset block clears the flag calls nothing. The first
                // click after the reset is handled again.
                updatePressed(pressedState, true)
                clickListener.invoke()
                // The launched block calls td.x0_2.a(1000L) before clearing the flag; if it never
                // reaches setPressed, the flag stays true and every later click is ignored.
                td.i_2.d(coroutineScope, null, null, {
                    td.x0_2.a(1000L)
                    setPressed(pressedState, false)
                }, 3, null)
            }
        },
        24,
        null
    )

    // The content lambda is wrapped under key -1797023802, the same key its own trace call uses.
    u.k_2.a(clickableModifier, null, false, k0.c_2.b(startedComposer, -1797023802, true, content), startedComposer, 3072, 6)

    if (n_2.M()) {
        n_2.W()
    }

    // When z() returns a non-null value, it gets a lambda that calls NozyTextButton again with the
    // resolved values rather than the raw parameters. defaultMask is passed unchanged, and
    // reapplying it yields the same values.
    val scopeControl: n1_2? = startedComposer.z()
    if (scopeControl != null) {
        scopeControl.a { resultLevel: l_2, resultFlags: Int ->
            NozyTextButton(
                chainedModifier,
                textResId,
                iconResId,
                gradientColors,
                actualFillWidth,
                clickListener,
                actualEnabled,
                resultLevel,
                h1_2.a(changed or 1),
                defaultMask
            )
        }
    }
}

/**
 * Casts the stored value to Boolean; a non-Boolean value would throw, but every write in this code
 * stores a Boolean.
 */
fun isPressedValue(state: w0_2): Boolean {
    return state.getValue() as Boolean
}

fun setPressed(state: w0_2, value: Boolean) {
    state.setValue(value)
}

/**
 * Returns exactly what widthModifier returns for the same arguments, adding nothing of its own.
 */
fun sizeModifier(modifier: o0.h_2, fill: Boolean): o0.h_2 {
    return widthModifier(modifier, fill)
}

/**
 * fill = true takes the k0_2.m branch and false the k0_2.y branch. NozyTextButton passes
 * actualFillWidth here, which is false when the 0x10 default bit is set.
 */
fun widthModifier(modifier: o0.h_2, fill: Boolean): o0.h_2 {
    return if (fill) {
        k0_2.m(modifier, 0f, 1, null)
    } else {
        k0_2.y(modifier, null, false, 3, null)
    }
}

/**
 * A null other returns modifier unchanged; otherwise the result of other.A(modifier) is used,
 * falling back to modifier when that result is null.
 */
fun chainModifier(modifier: o0.h_2, other: o0.h_2?): o0.h_2 {
    return if (other != null) {
        val alternate = other.A(modifier)
        alternate ?: modifier
    } else {
        modifier
    }
}

/**
 * isPressed and updatePressed only delegate to isPressedValue and setPressed. The click handler
 * uses them for the check and set, and setPressed directly for the reset, all on the same state
 * object.
 */
fun isPressed(state: w0_2): Boolean = isPressedValue(state)

fun updatePressed(state: w0_2, value: Boolean) {
    setPressed(state, value)
}
