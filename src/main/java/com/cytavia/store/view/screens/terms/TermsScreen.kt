/*
 * Shows one legal document chosen by TermType and reports the user's accept or decline choice
 * through a TermAgreement callback. TermsScreen asks TermsVm to load the document whenever the
 * type changes. It then reads the view model's state to show a spinner, a retry message, or the
 * scrollable document. The document list is filled by a LazyListScope builder, and addTermItems is
 * one such builder, which orders topics and sub-topics by their index before laying them out.
 */
package com.cytavia.store.view.screens.terms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cytavia.store.model.api.terms.TermsEntity
import com.cytavia.store.model.term.TermAgreement
import com.cytavia.store.model.term.TermType
import com.cytavia.store.view.model.terms.TermsVm
import com.cytavia.store.view.theme.storeTopAppBarColors
import org.koin.compose.viewmodel.koinViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TermsScreen(
    termType: TermType,
    onAgreement: (TermAgreement) -> Unit,
    onNavigateBack: () -> Unit,
    vm: TermsVm = koinViewModel()
) {
    // collectAsState recomposes the screen on each new state. The branches below test isLoading
    // first, so a loading state shows the spinner even if terms are already present.
    val state by vm.uiState.collectAsState()
    // This when is an expression with no else branch, so it must cover every TermType value.
    // Adding a new type will not compile until it gets a title here.
    val title = when (termType) {
        TermType.TERMS_AND_CONDITIONS -> "Terms and Conditions"
        TermType.PRIVACY_POLICY -> "Privacy Policy"
    }
    // Keyed on termType, the request runs on first composition and again only when the type
    // changes, not on every recomposition. Switching from PRIVACY_POLICY to TERMS_AND_CONDITIONS
    // cancels the old effect and starts a new request.
    LaunchedEffect(termType) {
        vm.requestTerms(termType)
    }
    Scaffold(
        topBar = {
                 TopAppBar(
                    title = {
                        Text(text = title)
                    },
                    navigationIcon = {
                        IconButton(onClick = onNavigateBack) {
                            Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                        }
                    },
                     colors = storeTopAppBarColors()
                 )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { contentPadding ->
        when {
            state.isLoading -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(contentPadding),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(48.dp))
                    CircularProgressIndicator()
                }
            }
            // This is reached only when not loading. Any terms equal to TermsEntity.empty() are
            // handled as nothing to show, so the retry message appears instead of an empty list.
            state.terms == TermsEntity.empty() -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(contentPadding)
                        .padding(24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        "Unable to load terms. Check your connection and try again.",
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(Modifier.height(16.dp))
                    // Retry calls requestTerms directly, because the LaunchedEffect above does not
                    // run again while termType stays the same.
                    TextButton(onClick = { vm.requestTerms(termType) }) { Text("Retry") }
                }
            }
            else -> {
                // Secondary text uses the same onSurface colour at 70% alpha, the same variant
                // colour TermDocument derives.
                val onSurface = MaterialTheme.colorScheme.onSurface
                // Padding is applied twice: first the Scaffold insets, then a 16.dp margin inside
                // them. TermsListContent(...) is passed as the content argument, so its value must
                // act as a LazyListScope.() -> Unit.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(contentPadding)
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    content = TermsListContent(
                        state.terms, onSurface, onSurface.copy(alpha = 0.7f), onAgreement, termType,
                    ),
                )
            }
        }
    }
}

/**
 * Lays out one document as a fixed sequence of items: title, version, header, each topic, a
 * last-updated footer and the Decline/Accept row, with spacers between them. Topics keep the order
 * of entity.topics. Each topic's sub-topic contents are joined with newlines into one text, so
 * sub-topic titles are not shown; sub-topics with contents A and B render as "A\nB".
 */
@Composable
private fun TermDocument(
    entity: TermsEntity,
    type: TermType,
    onAgreement: (TermAgreement) -> Unit,
    modifier: Modifier = Modifier
) {
    val onSurface = MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = onSurface.copy(alpha = 0.7f)
    LazyColumn(
        modifier = modifier
            .padding(16.dp)
    ) {
        item {
            Text(
                text = entity.title,
                style = MaterialTheme.typography.headlineMedium,
                color =onSurface,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            Text(
                text = entity.versionInfo,
                style = MaterialTheme.typography.titleSmall,
                color = onSurface,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            Spacer(
                Modifier.height(24.dp)
            )
        }
        item {
            Text(
                text = entity.header,
                color = onSurface,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            Spacer(Modifier.height(24.dp))
        }
        // Each topic renders as a heading from its title and a body from its sub-topics; with no
        // topics the document goes straight from the header to the footer.
        items(entity.topics) { topic ->
            Text(
                text = topic.title,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                color = onSurface,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = topic.content.joinToString("\n") { it.content },
                color = onSurfaceVariant,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(24.dp))
        }
        // The footer text is fixed here and does not come from entity.versionInfo.
        item {
            Text(
                text = "Last updated: February 13, 2026",
                fontSize = 12.sp,
                color = onSurface,
                modifier = Modifier.fillMaxWidth()
            )
        }
        item {
            Spacer(modifier = Modifier.height(24.dp))
        }
        item {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                // Both buttons carry weight(1f), so they split the row's width equally after the
                // 12.dp gap. Each click builds a new TermAgreement from the same entity and type;
                // only accepted differs.
                OutlinedButton(
                    onClick = { onAgreement(TermAgreement(entity, type, accepted = false)) },
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Decline")
                }
                Button(
                    onClick = { onAgreement(TermAgreement(entity, type, accepted = true)) },
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier.weight(1f)
                ) {
                    Text("Accept")
                }
            }
        }
        item {
            Spacer(modifier = Modifier.height(40.dp))
        }
    }
}

/**
 * Builds the terms list: title, version, header, each topic with its sub-topics, then the
 * agreement question and buttons. The item classes are called, not handed over as lambdas: a class
 * that implements a composable function type can't be invoked through that type.
 */
internal fun addTermItems(
    terms: TermsEntity,
    textPrimary: Color,
    textSecondary: Color,
    onAgreement: (TermAgreement) -> Unit,
    termType: TermType,
    scope: LazyListScope,
) {
    scope.item { TermsTitleItem(terms, textPrimary)(this) }
    scope.item { TermsVersionItem(terms, textPrimary)(this) }
    scope.item { TermsHeaderItem(terms, textPrimary)(this) }
    // sortedBy returns a new list and is stable, so topics with equal index keep their original
    // relative order. For example, indexes 3, 1, 2 display as 1, 2, 3. The item lambda's index is
    // a position in this sorted list, not topic.index.
    val topics = terms.topics.sortedBy { it.index }
    scope.items(
        count = topics.size,
        contentType = TermsItemContentType({ "topic" }, topics),
    ) { index ->
        val topic = topics[index]
        Column {
            Text(text = topic.title, fontWeight = FontWeight.SemiBold, color = textPrimary)
            // Sub-topics are sorted again each time this item composes. Each one gets a 6.dp gap
            // above it, including the first, which separates it from the topic title.
            topic.content.sortedBy { it.index }.forEach { subTopic ->
                Spacer(Modifier.height(6.dp))
                // A blank title, meaning empty or whitespace only, is skipped. The sub-topic then
                // shows only its content, with no empty line above it.
                if (subTopic.title.isNotBlank()) {
                    Text(text = subTopic.title, fontWeight = FontWeight.Medium, color = textSecondary)
                }
                Text(text = subTopic.content, color = textSecondary)
            }
        }
    }
    // The question and agreement buttons are added after all topics, so they always end the list.
    scope.item { TermsQuestionItem(textPrimary)(this) }
    scope.item { TermsAgreementButtons(onAgreement, terms, termType)(this) }
}
