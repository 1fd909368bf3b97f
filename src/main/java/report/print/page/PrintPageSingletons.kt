/*
 * Holds one shared composable lambda that draws the app top bar with the localized print title and
 * 1dp elevation.
 */
package report.print.page

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_report.R

/**
 * 프린터 페이지 싱글톤 컴포저블 Lambda 인스턴스 저장소
 */
object PrintPageSingletons {
    val printPageLambda: @Composable () -> Unit = {
        AppTopBar(
            title = stringResource(R.string.common_print),
            elevation = 1.dp
        )
    }
}
