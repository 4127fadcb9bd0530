/*
 * Shows a horizontal, swipeable strip of tab labels, where the page the pager rests on is the
 * selected tab. The strip's measured width feeds the pager's side padding. Changes to
 * `currentPage` go through `snapshotFlow` to a delayed `onSelected` call for that tab. Tapping a
 * label scrolls the pager to it, and the selection then follows that same path.
 */
package app.callwaiting

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.model.TabItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Page size that fits three pages, minus the spacing between them, into the available space
@OptIn(ExperimentalFoundationApi::class)
val tabWidthSpec = object : PageSize {
    override fun Density.calculateMainAxisPageSize(availableSpace: Int, pageSpacing: Int): Int {
        return (availableSpace - 2 * pageSpacing) / 3
    }
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun StreamTypeSelector(tabs: ArrayList<TabItem>) {
    // The density converts the measured pixel width into dp for `pagerWidth`.
    val density = LocalDensity.current
    // `pagerWidth` starts at 0.dp, so the first frame has no side padding. Once layout reports the
    // width, recomposition applies a third on each side. For example, a 360dp width gives 120dp of
    // padding per side and 120dp for the page itself.
    var pagerWidth by remember { mutableStateOf(0.dp) }
    Scaffold(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight()
            .onGloballyPositioned { coordinates ->
                with(density) {
                    // This runs after every layout pass. Writing an equal dp value does not count
                    // as a state change, so it causes no extra recomposition.
                    pagerWidth = coordinates.size.width.toDp()
                }
            },
        backgroundColor = Color.Transparent,
    ) {
        // This scope is tied to the composition. Click handlers use it because
        // `animateScrollToPage` suspends.
        val coroutineScope = rememberCoroutineScope()
        // The lambda reads `tabs.size` whenever the pager asks, rather than fixing the count once.
        val pagerState = rememberPagerState(pageCount = { tabs.size })
        // One shared source is used with `indication = null`, so taps on any label show no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // Runs the selected tab's action shortly after the pager settles on a page
        LaunchedEffect(pagerState) {
            var pendingSelection: Job? = null
            // `snapshotFlow` emits the starting page and then only distinct new values, so
            // repeated reads of the same page do not reschedule the call.
            snapshotFlow { pagerState.currentPage }.collect { page ->
                println("Page selected: $page , ${tabs[page]}")
                // Launched as a child so the collector keeps receiving pages during the delay;
                // a newer page cancels the previous page's pending call.
                pendingSelection?.cancel()
                pendingSelection = launch {
                    // Any page passed within 150 ms of the next one is dropped. For a fling from 0
                    // through 1 to 2, page 1's job is cancelled and only page 2's `onSelected`
                    // runs.
                    delay(150)
                    // `onSelected` is nullable, so tabs without it only change the highlight.
                    tabs[page].onSelected?.invoke()
                }
            }
        }
        // This is read during composition, so every page change recomposes. The labels use it both
        // for the bold weight and for the click check.
        val selectedIndex = pagerState.currentPage
        println("pager width: $pagerWidth")
        HorizontalPager(
            modifier = Modifier
                .padding(it)
                .fillMaxHeight()
                .fillMaxWidth(),
            state = pagerState,
            // A third of the width on each side keeps the neighbouring tabs visible
            contentPadding = PaddingValues(horizontal = pagerWidth / 3),
            pageSpacing = 8.dp,
        ) { page ->
            val fontWeight = if (page == selectedIndex) FontWeight.Bold else FontWeight.Normal
            Row(
                modifier = Modifier
                    .fillMaxHeight()
                    .wrapContentWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = tabs[page].label,
                    fontSize = 15.sp,
                    lineHeight = 20.sp,
                    letterSpacing = 0.02.em,
                    textAlign = TextAlign.Center,
                    color = colorResource(2131100476),
                    modifier = Modifier
                        .wrapContentSize(Alignment.Center)
                        .clickable(interactionSource = interactionSource, indication = null) {
                            coroutineScope.launch {
                                // `selectedIndex` is the value from the last composition. Tapping
                                // the centred label starts no scroll and so does not trigger
                                // `onSelected` again.
                                if (selectedIndex != page) {
                                    // The animated scroll changes `currentPage`, which the
                                    // collector above turns into the delayed `onSelected` call.
                                    pagerState.animateScrollToPage(page)
                                }
                            }
                        },
                    fontWeight = fontWeight,
                )
            }
        }
    }
}
