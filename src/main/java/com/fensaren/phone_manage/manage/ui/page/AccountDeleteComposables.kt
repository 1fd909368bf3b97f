/*
 * Keeps the account deletion screen's top bar and scrolling body as composable lambdas in an
 * object, so a Scaffold can take them directly as its topBar and content slots without wrapping
 * them.
 */
package com.fensaren.phone_manage.manage.ui.page

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.phone_common.ui.view.AppTopBar
import com.fensaren.phone_manage.R
import theme.AppColors
import theme.AppTypography

object AccountDeleteComposables {
    /**
     * Top bar titled with the deletion agreement string, lifted by a 1 dp elevation shadow.
     */
    val agreementLambda: @Composable (() -> Unit) = {
        AppTopBar(
            title = stringResource(R.string.manage_account_deletion_agreement),
            elevation = 1.dp
        )
    }
    /**
     * The PaddingValues argument is the Scaffold's inner padding and is applied to the Column.
     */
    val bodyLambda: @Composable (PaddingValues) -> Unit = {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(it)
                .verticalScroll(rememberScrollState()), // if total contents more than one screen, support scroll
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The description is inset a further 16 dp on every side inside the Scaffold padding
            // already applied to the column, and uses the body typography recolored to the theme
            // text color.
            Text(
                text = stringResource(R.string.manage_account_delete_description),
                style = AppTypography.body().copy(color = AppColors.textColor()),
                modifier = Modifier
                    .fillMaxSize()
                    .padding(16.dp),
            )

        }
    }
}
