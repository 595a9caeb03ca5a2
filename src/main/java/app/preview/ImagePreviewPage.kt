/*
 * Shows the view model's images in a full-screen swipeable pager that opens at the stored index,
 * with an app bar laid over it showing the page position. Each page is a zoomable image given the
 * same enabled state the pager uses to allow swiping, and tapping any image navigates home.
 */
package app.preview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel

import app.route.Navigator
import ui.component.photoview.ZoomablePagerImage
import ui.theme.AppBar
import ui.theme.ThemeColors

@Composable
fun ImagePreviewPage(viewModel: ImagePreviewViewModel = hiltViewModel()) {
    Box(
        Modifier
            .fillMaxSize()
            .background(ThemeColors.borderColor),
        Alignment.TopStart,
    ) {
        val pagerState = rememberPagerState(
            initialPage = viewModel.index,
            pageCount = { viewModel.images.size },
        )

        // Remembered once for the whole page, so the pager and all pages read and write this one
        // flag.
        val enabled = remember { mutableStateOf(true) }
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            userScrollEnabled = enabled.value,
        ) { page ->
            ZoomablePagerImage(
                data = viewModel.images[page].toString(),
                scrollEnabled = enabled,
                onClick = {
                    Navigator.navigateHome()
                },
            )
        }

        // Pages are zero-based, so on the first of five images this reads 1/5.
        AppBar(
            title = "${pagerState.currentPage + 1}/${pagerState.pageCount}",
        )
    }
}
