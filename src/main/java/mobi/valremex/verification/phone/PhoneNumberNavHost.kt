/*
 * Compose screens of the phone verification flow, hosted by one NavHost that starts on number
 * entry. The entry and code screens read StateFlows from the shared PhoneNumberViewModel, while
 * the country picker talks only through CountryActions. Nothing here calls navController, so
 * moving between routes is left entirely to the action callbacks passed in.
 */
package mobi.valremex.verification.phone

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import mobi.valremex.R
import phoneflow.Country
import phoneflow.CountryActions
import phoneflow.PhoneEntryActions
import phoneflow.PhoneNumberViewModel
import phoneflow.ReadCodeActions
import ui.TopBar

/**
 * The phone number flow: enter the number (with its country), then the code sent to it.
 */
@Composable
fun PhoneNumberNavHost(
    navController: NavHostController,
    phoneEntryActions: PhoneEntryActions,
    countryActions: CountryActions,
    readCodeActions: ReadCodeActions,
    viewModel: PhoneNumberViewModel,
) {
    // The route strings come from PhoneRoute, so a route is renamed only there.
    NavHost(navController = navController, startDestination = PhoneRoute.PhoneEntry.route) {
        composable(PhoneRoute.PhoneEntry.route) { PhoneEntryScreen(phoneEntryActions, viewModel) }
        composable(PhoneRoute.CountryPicker.route) { CountryPickerScreen(countryActions) }
        composable(PhoneRoute.ReadCode.route) { ReadCodeScreen(readCodeActions, viewModel) }
    }
}

@Composable
private fun PhoneEntryScreen(actions: PhoneEntryActions, viewModel: PhoneNumberViewModel) {
    // Each collectAsState recomposes the screen whenever its flow emits, so these values always
    // show the view model's latest state.
    val country by viewModel.country.collectAsState()
    val localNumber by viewModel.localNumber.collectAsState()
    val phoneNumber by viewModel.phoneNumber.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(title = stringResource(R.string.verify_your_phone), onBack = actions.onClose)
        // The country name doubles as the picker button: tapping it calls onSelectCountry.
        Text(
            text = country.name,
            style = MaterialTheme.typography.bodyLarge,
            modifier = Modifier.fillMaxWidth().clickable { actions.onSelectCountry() }.padding(vertical = 12.dp)
        )
        // Each keystroke goes straight to setLocalNumber, and the field displays localNumber read
        // back from the view model, so the text shown is whatever the view model chooses to store.
        OutlinedTextField(
            value = localNumber,
            onValueChange = viewModel::setLocalNumber,
            label = { Text(text = stringResource(R.string.PhoneNumber)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth()
        )
        // An empty error string hides the message line; the same check appears on the code screen.
        if (error.isNotEmpty()) {
            Text(text = error, color = MaterialTheme.colorScheme.error)
        }
        // Send stays disabled while phoneNumber is null, so the view model alone decides when the
        // entered number is usable.
        Button(onClick = actions.onSendCode, enabled = phoneNumber != null, modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.send_code))
        }
    }
}

@Composable
private fun CountryPickerScreen(actions: CountryActions) {
    // remember keeps the list built by Country.all() across recompositions, so it is built once
    // each time the screen enters composition.
    val countries = remember { Country.all() }
    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(title = stringResource(R.string.fui_country_hint), onBack = actions.onBack)
        LazyColumn {
            // Each row hands its own Country to onSelect.
            items(countries) { country ->
                Text(
                    text = country.name,
                    modifier = Modifier.fillMaxWidth().clickable { actions.onSelect(country) }.padding(vertical = 12.dp)
                )
            }
        }
    }
}

@Composable
private fun ReadCodeScreen(actions: ReadCodeActions, viewModel: PhoneNumberViewModel) {
    val phoneNumber by viewModel.phoneNumber.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    // The typed code lives only in this screen's remembered state, not in the view model, so it
    // starts empty again whenever the screen re-enters composition.
    var code by remember { mutableStateOf("") }
    Column(modifier = Modifier.fillMaxSize()) {
        TopBar(title = stringResource(R.string.fui_enter_confirmation_code), onBack = actions.onClose)
        // Shows the number the code was sent to; a null phoneNumber shows as empty text.
        Text(text = phoneNumber.orEmpty(), modifier = Modifier.padding(vertical = 8.dp))
        // KeyboardType.NumberPassword asks the input method for a numeric keypad.
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
            modifier = Modifier.fillMaxWidth()
        )
        if (error.isNotEmpty()) {
            Text(text = error, color = MaterialTheme.colorScheme.error)
        }
        // Continue hands the typed code to onNext and stays disabled only while the code is empty;
        // no length or digit check is made here.
        Button(onClick = { actions.onNext(code) }, enabled = code.isNotEmpty(), modifier = Modifier.fillMaxWidth().padding(top = 16.dp)) {
            Text(text = stringResource(R.string.continue_text))
        }
        // Resend leaves the typed code in the field.
        TextButton(onClick = actions.onResend, modifier = Modifier.fillMaxWidth()) {
            Text(text = stringResource(R.string.fui_resend_code))
        }
    }
}
