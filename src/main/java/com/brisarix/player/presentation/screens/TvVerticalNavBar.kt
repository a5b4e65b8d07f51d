/*
 * Draws a narrow rounded side rail of icon buttons for a TV layout and turns each press into
 * either a tab change or one of several action callbacks. TvVerticalNavBar builds a fixed list of
 * eight entries and picks the Arabic or English label from isArabic. It hands each entry's icon,
 * label, selected flag and click lambda to TvNavBarButton. Selection comes only from the caller's
 * selectedTab, while each button keeps its own focus flag, which drives its scale, colours and
 * label visibility. Negative tab indices mark actions rather than tabs, so those entries never
 * show as selected.
 */
package com.brisarix.player.presentation.screens

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brisarix.player.ui.theme.NetflixColors
import com.brisarix.player.utils.tvFocusable

// ═══════════════════════════════════════════════════════════════════════════════
//  TV Vertical Nav Bar
// ═══════════════════════════════════════════════════════════════════════════════
@Composable
fun TvVerticalNavBar(
    selectedTab: Int,
    isArabic: Boolean,
    onNavigate: (Int) -> Unit,
    onRefresh: () -> Unit,
    onFavorites: () -> Unit = {},
    onInfo: () -> Unit = {},
    onSearch: () -> Unit = {},
    onSort: () -> Unit = {}
) {
    // tabIndex: non-negative = tab, -1 = refresh, -2 = favorites, -3 = info, -4 = sort
    val navItems = listOf(
        NavItem(Icons.Default.Home,          "الرئيسية",  "Home",      0),
        NavItem(Icons.Default.Favorite,      "المفضلة",  "Favorites",-2),
        NavItem(Icons.Default.Search,        "بحث",       "Search",    4),
        NavItem(Icons.Default.Tune,          "الفرز",     "Sort",     -4),
        NavItem(Icons.Default.Info,          "المعلومات", "Info",     -3),
        NavItem(Icons.Default.Settings,      "إعدادات",   "Settings",  5),
        NavItem(Icons.Default.Refresh,       "تحديث",    "Refresh",  -1),
        NavItem(Icons.Default.AccountCircle, "تبديل",    "Switch",    6)
    )

    // Compact vertical pill: 52dp wide, wraps content vertically.
    Box(
        modifier = Modifier
            .padding(start = 12.dp)
            // Wrap content so the pill is as tall as all buttons — never covers full screen.
            .wrapContentHeight()
            .width(52.dp)
            .clip(RoundedCornerShape(26.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color(0xF511101C),
                        Color(0xFA1A182B),
                        Color(0xF511101C)
                    )
                )
            )
            .border(
                1.dp,
                Brush.verticalGradient(listOf(
                    NetflixColors.Gold.copy(alpha = 0.60f),
                    NetflixColors.Gold.copy(alpha = 0.20f),
                    NetflixColors.Gold.copy(alpha = 0.60f)
                )),
                RoundedCornerShape(26.dp)
            ),
        contentAlignment = Alignment.Center
    ) {
        // Column fills only the wrapped height so buttons are vertically centered
        Column(
            modifier = Modifier.padding(vertical = 8.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The order of navItems is the on-screen top-to-bottom order, and index here is the
            // list position, not the entry's tabIndex.
            navItems.forEachIndexed { index, item ->
                val isSelected = item.tabIndex >= 0 && item.tabIndex == selectedTab
                val label = if (isArabic) item.labelAr else item.labelEn
                // The click lambda is remembered per entry and rebuilt whenever any callback or
                // selectedTab changes. selectedTab must be a key because the Search branch reads
                // it; without it, a stale lambda would keep routing by an old tab.
                val onClick = remember(item, onRefresh, onFavorites, onInfo, onSort, selectedTab, onSearch, onNavigate) {
                    {
                        // Negative codes call the matching action callback and never change tab.
                        // Every other index is passed straight to onNavigate.
                        when (item.tabIndex) {
                            -1   -> onRefresh()
                            -2   -> onFavorites()
                            -3   -> onInfo()
                            -4   -> onSort()
                            4    -> {
                                // For example, with selectedTab 2, pressing Search calls onSearch
                                // and stays on that tab. With selectedTab 0 or 5, it calls
                                // onNavigate(4). While tab 4 is already selected it navigates to 4
                                // again, since 4 lies outside 1..3.
                                if (selectedTab in 1..3) onSearch() else onNavigate(4)
                            }
                            else -> onNavigate(item.tabIndex)
                        }
                    }
                }
                // isSelected is false for every action entry because their tabIndex is negative,
                // so only Home, Search, Settings or Switch can be highlighted.
                TvNavBarButton(item.icon, label, isSelected, onClick)
                // Subtle divider between logical groups (after Settings)
                if (index == 5) {
                    // Index 5 is Settings, so this divider sits between Settings and Refresh.
                    // Reordering navItems moves the divider unless this number changes with it.
                    Spacer(modifier = Modifier.height(2.dp))
                    Box(
                        modifier = Modifier
                            .width(20.dp)
                            .height(1.dp)
                            .background(NetflixColors.Gold.copy(alpha = 0.30f))
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                }
            }
        }
    }
}
/**
 * Renders one circular nav button whose look depends on two inputs: its own focus, which takes
 * priority, and the caller's selected flag.
 */
@Composable
private fun TvNavBarButton(icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
    // Focus is written only by the tvFocusable callback below, so each button tracks its own
    // focus. The value is lost when the button leaves composition.
    var isFocused by remember { mutableStateOf(false) }
    // A focused button grows to 1.18 times its size over 150 ms. The scale is applied to the whole
    // column, so the label grows with the circle. It changes only drawing, not the space the
    // button takes in the rail.
    val scale by animateFloatAsState(
        if (isFocused) 1.18f else 1.0f,
        animationSpec = tween(150),
        label = "navBtnScale"
    )
    // Compact circle: 36dp with a 17dp icon
    val bgColor = when {
        // All three colour choices check focus before selection, so a focused selected button
        // looks exactly like any other focused button.
        isFocused -> NetflixColors.Gold.copy(alpha = 0.25f)
        selected  -> NetflixColors.Gold.copy(alpha = 0.12f)
        else      -> Color.White.copy(alpha = 0.04f)
    }
    val iconColor = when {
        isFocused -> NetflixColors.Gold
        selected  -> NetflixColors.Gold.copy(alpha = 0.95f)
        else      -> Color.White.copy(alpha = 0.55f)
    }
    val borderColor = when {
        isFocused -> NetflixColors.Gold
        selected  -> NetflixColors.Gold.copy(alpha = 0.55f)
        else      -> Color.White.copy(alpha = 0.08f)
    }
    
    // Small vertical padding between items so buttons fit comfortably.
    Column(
        modifier = Modifier.padding(vertical = 2.dp).scale(scale),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Circular button — compact (36dp)
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(bgColor)
                .border(1.2.dp, borderColor, CircleShape)
                .tvFocusable(onFocusChanged = { isFocused = it }, 1.0f, onClick = onClick)
                .clickable(onClick = onClick),
            contentAlignment = Alignment.Center
        ) {
            // label also serves as the icon's content description, so it follows the same language
            // choice as the visible text.
            Icon(icon, label, modifier = Modifier.size(17.dp), tint = iconColor)
        }
        // Label only shown when focused — keeps bar narrow when idle
        if (isFocused) {
            // The label appears only while focused, taking the place of the 7dp spacer in the idle
            // branch.
            Spacer(modifier = Modifier.height(1.dp))
            Text(
                text = label,
                color = NetflixColors.Gold,
                fontSize = 7.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
        } else {
            // Keep consistent vertical spacing even when label is hidden
            Spacer(modifier = Modifier.height(7.dp))
        }
    }
}
