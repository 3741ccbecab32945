/*
 * Builds a card payment form as one compound view: the constructor inflates the layout, adds input
 * masks and length limits, and fills the state, month and year spinners. Callers set
 * cardNumberHidden and showChangeCardButton first, then setCardLastDigits, which chooses between
 * the saved-card view and the new-card entry form. bindInstance restyles the views and swaps in
 * themed spinner adapters. createPaymentData runs validate and turns the entered values into the
 * request object for the named gateway, reading the state code from stateCodes by spinner
 * position. fillPagseguroFields copies the raw card values into an object the caller supplies.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import forms.InstanceSpinnerAdapter;
import forms.MaskTextWatcher;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.network.requests.posts.PagseguroFields;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Address;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.CardHolder;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Payer;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.SubscriptionUserData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.iugu.IuguCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.stripe.StripeCardData;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.vindi.VindiTokenRequestData;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.ThemeUtils;

public class CreditCardFormWidget extends LinearLayout implements Callback {
	private AppCompatTextView defaultCardNumberText;
	private LinearLayout defaultCardMainLayout;
	private RelativeLayout defaultCardLayout;
	private LinearLayout defaultCardDataLayout;

	private AppCompatTextView defaultCardNumber;
	private AppCompatTextView changeCardText;

	private LinearLayout newCardLayout;
	private CustomInputField cardNumberField;
	private CustomInputField cardCvvField;
	private AppCompatTextView monthSpinnerLabel;
	private AppCompatTextView yearSpinnerLabel;
	private AppCompatSpinner monthSpinner;
	private AppCompatSpinner yearSpinner;
	private AppCompatTextView dueDateLabel;
	private CustomInputField dueDateError;
	private CustomInputField cardNameField;

	private AppCompatButton changeCardButton;

	private CustomInputField buyerNameField;
	private CustomInputField buyerCpfField;
	private CustomInputField buyerTelephoneField;
	private CustomInputField cpfOwnerCardField;
	private CustomInputField telephoneOwnerCardField;

	private AppCompatTextView payerAddressLabel;
	private CustomInputField payerStreetField;
	private CustomInputField payerStreetNumberField;
	private CustomInputField payerStreetComplementField;
	private CustomInputField payerDistrictField;
	private CustomInputField payerCepField;
	private CustomInputField payerCityField;
	private CustomInputField payerStateErrorField;
	private AppCompatTextView stateLabel;
	private AppCompatSpinner payerStateSpinner;
	private CustomInputField payerCountryField;
	private CustomInputField birthOwnerCardField;

	/**
	 * True while the new-card entry form is the visible one; the change-card link flips it, and
	 * callers read it through isNewCardShown.
	 */
	private boolean newCardShown;
	/**
	 * State codes kept parallel to the state spinner's names: item i of the spinner has the code
	 * at index i, so position 0 'Acre' maps to 'AC'.
	 */
	private LinkedList<String> stateCodes;

	/**
	 * When true, showSavedCard hides the masked number and the change-card link.
	 */
	private boolean cardNumberHidden;
	/**
	 * Last digits of a saved card; null or empty means there is no saved card, and the new-card
	 * form is shown instead.
	 */
	private String cardLastDigits;
	/**
	 * Read only when showSavedCard runs, so it has to be set before setCardLastDigits to take
	 * effect.
	 */
	private boolean showChangeCardButton;

	/**
	 * Receives onPayClicked when changeCardButton is tapped; while it is null, taps do nothing.
	 */
	private WidgetListener widgetListener;

	public CreditCardFormWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.credit_card_form_layout, this);

		defaultCardNumberText = findViewById(R.id.default_card_number_text);
		defaultCardMainLayout = findViewById(R.id.default_card_main_layout);

		defaultCardLayout = findViewById(R.id.default_card_layout);
		defaultCardDataLayout = findViewById(R.id.default_card_data_layout);

		defaultCardNumber = findViewById(R.id.default_card_number);
		changeCardText = findViewById(R.id.change_card_text);


		newCardLayout = findViewById(R.id.new_card_layout);
		cardNumberField = findViewById(R.id.card_number);
		cardCvvField = findViewById(R.id.card_cvv);
		monthSpinnerLabel = findViewById(R.id.month_spinner_label);
		yearSpinnerLabel = findViewById(R.id.year_spinner_label);
		monthSpinner = findViewById(R.id.month_spinner);
		yearSpinner = findViewById(R.id.year_spinner);
		dueDateLabel = findViewById(R.id.due_date_label);
		dueDateError = findViewById(R.id.due_date_error);
		cardNameField = findViewById(R.id.card_name);

		changeCardButton = findViewById(R.id.change_card_btn);

		buyerNameField = findViewById(R.id.buyer_name);
		buyerCpfField = findViewById(R.id.buyer_cpf);
		buyerTelephoneField = findViewById(R.id.buyer_telephone);
		cpfOwnerCardField = findViewById(R.id.cpf_owner_card);
		telephoneOwnerCardField = findViewById(R.id.telephone_owner_card);

		payerAddressLabel = findViewById(R.id.payer_address_label);
		payerStreetField = findViewById(R.id.payer_street);
		payerStreetNumberField = findViewById(R.id.payer_street_number);
		payerStreetComplementField = findViewById(R.id.payer_street_complement);
		payerDistrictField = findViewById(R.id.payer_district);
		payerCepField = findViewById(R.id.payer_cep);
		payerCityField = findViewById(R.id.payer_city);
		payerStateErrorField = findViewById(R.id.payer_state_error);
		stateLabel = findViewById(R.id.state_label);
		payerStateSpinner = findViewById(R.id.payer_state_spinner);
		payerCountryField = findViewById(R.id.payer_country);
		birthOwnerCardField = findViewById(R.id.birth_owner_card);

		// Masks format the CPF, birth date, CEP and both phone fields as the user types; each
		// phone watcher also gets a second, longer pattern.
		buyerCpfField.addTextWatcher(new MaskTextWatcher("###.###.###-##", 0, null, buyerCpfField));
		birthOwnerCardField.addTextWatcher(new MaskTextWatcher("##/##/####", 0, null, birthOwnerCardField));
		payerCepField.addTextWatcher(new MaskTextWatcher("#####-###", 0, null, payerCepField));
		buyerTelephoneField.addTextWatcher(new MaskTextWatcher("## ####-####", 10,"## #####-####", buyerTelephoneField));
		cpfOwnerCardField.addTextWatcher(new MaskTextWatcher("###.###.###-##", 0, null, cpfOwnerCardField));
		telephoneOwnerCardField.addTextWatcher(new MaskTextWatcher("## ####-####", 10, "## #####-####", telephoneOwnerCardField));

		// Card number is capped at 16 characters and CVV at 4, the longest lengths validate
		// accepts; these replace any maxLength filter set on the inner input from XML.
		cardNumberField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
		cardCvvField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
		cardNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
		// A zero-length filter blocks typed text, so these two fields hold no input and serve only
		// to show the expiry and state errors that validate sets on them.
		dueDateError.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0)});
		payerStateErrorField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0)});

		// Plain adapters give the spinners items until bindInstance replaces them with themed
		// ones; getStateNames also fills stateCodes here.
		LinkedList<String> states = getStateNames();
		payerStateSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.model_spinner_item, states));

		List<String> months = getMonthLabels();
		monthSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.model_spinner_item, months));

		List<String> years = getExpiryYears();
		yearSpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.model_spinner_item, years));
	}

	/**
	 * A non-empty cardLastDigits leads to the saved-card view; otherwise the entry form is forced
	 * visible, the pay button is hidden and newCardShown is set to true.
	 */
	private void refreshCardView() {
		if (cardLastDigits != null && !cardLastDigits.isEmpty()) {
			showSavedCard();
		} else {
			newCardLayout.setVisibility(View.VISIBLE);
			changeCardButton.setVisibility(View.GONE);
			newCardShown = true;
		}
	}

	/**
	 * Returns the locale's full month name for a 0-based month; day 1 is set before formatting so
	 * a lenient Calendar does not roll over, as setting month 1 on the 31st would otherwise land
	 * in March.
	 */
	private String getMonthName(int month) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return String.format(Locale.getDefault(), "%tB", cal);
	}

	/**
	 * Each label is a two-digit number plus the month name; validate and createPaymentData derive
	 * the month as spinner position + 1, so this list must stay in January-to-December order.
	 */
	private List<String> getMonthLabels() {
		List<String> months = new LinkedList<>();
		months.add("01 - " + getMonthName(0));
		months.add("02 - " + getMonthName(1));
		months.add("03 - " + getMonthName(2));
		months.add("04 - " + getMonthName(3));
		months.add("05 - " + getMonthName(4));
		months.add("06 - " + getMonthName(5));
		months.add("07 - " + getMonthName(6));
		months.add("08 - " + getMonthName(7));
		months.add("09 - " + getMonthName(8));
		months.add("10 - " + getMonthName(9));
		months.add("11 - " + getMonthName(10));
		months.add("12 - " + getMonthName(11));
		return months;
	}

	// Also rebuilds stateCodes, kept in the same order as the returned names
	private LinkedList<String> getStateNames() {
		LinkedList<String> states = new LinkedList<>();
		stateCodes = new LinkedList<>();
		states.add("Acre");
		stateCodes.add("AC");
		states.add("Alagoas");
		stateCodes.add("AL");
		states.add("Amapá");
		stateCodes.add("AP");
		states.add("Amazonas");
		stateCodes.add("AM");
		states.add("Bahia");
		stateCodes.add("BA");
		states.add("Ceará");
		stateCodes.add("CE");
		states.add("Distrito Federal");
		stateCodes.add("DF");
		states.add("Espírito Santo");
		stateCodes.add("ES");
		states.add("Goiás");
		stateCodes.add("GO");
		states.add("Maranhão");
		stateCodes.add("MA");
		states.add("Mato Grosso");
		stateCodes.add("MT");
		states.add("Mato Grosso do Sul");
		stateCodes.add("MS");
		states.add("Minas Gerais");
		stateCodes.add("MG");
		states.add("Pará");
		stateCodes.add("PA");
		states.add("Paraíba");
		stateCodes.add("PB");
		states.add("Paraná");
		stateCodes.add("PR");
		states.add("Pernambuco");
		stateCodes.add("PE");
		states.add("Piauí");
		stateCodes.add("PI");
		states.add("Rio de Janeiro");
		stateCodes.add("RJ");
		states.add("Rio Grande do Norte");
		stateCodes.add("RN");
		states.add("Rio Grande do Sul");
		stateCodes.add("RS");
		states.add("Rondônia");
		stateCodes.add("RO");
		states.add("Roraima");
		stateCodes.add("RR");
		states.add("Santa Catarina");
		stateCodes.add("SC");
		states.add("São Paulo");
		stateCodes.add("SP");
		states.add("Sergipe");
		stateCodes.add("SE");
		states.add("Tocantins");
		stateCodes.add("TO");
		return states;
	}

	/**
	 * Sixteen consecutive years starting at the current one, so if the year is Y the list runs
	 * from Y to Y+15; callers parse the selected item back to an integer.
	 */
	private List<String> getExpiryYears() {
		List<String> years = new LinkedList<>();
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		int currentYear = cal.get(Calendar.YEAR);
		for (int i = 0; i < 16; i++) {
			years.add(currentYear + i + "");
		}
		return years;
	}

	/**
	 * Hides the entry form and shows the saved card as '**** ' plus cardLastDigits; when
	 * cardNumberHidden is set, the number and the link stay hidden and newCardShown is left
	 * unchanged.
	 */
	private void showSavedCard() {
		newCardLayout.setVisibility(View.GONE);
		defaultCardLayout.setVisibility(View.VISIBLE);

		if (cardNumberHidden) {
			defaultCardNumber.setVisibility(View.GONE);
			changeCardText.setVisibility(View.GONE);
		} else {
			defaultCardDataLayout.setVisibility(View.VISIBLE);
			defaultCardNumber.setText(String.format("**** %s", cardLastDigits));
			changeCardText.setText(getContext().getString(R.string.change_card));
			changeCardText.setVisibility(View.VISIBLE);
			defaultCardNumber.setVisibility(View.VISIBLE);
			newCardShown = false;
		}

		// The link toggles between the saved card data and the entry form, relabels itself with
		// change_card or ssl_cancel, and keeps newCardShown in step with what is visible.
		changeCardText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(newCardShown) {
					newCardShown = false;
					defaultCardDataLayout.setVisibility(View.VISIBLE);
					changeCardText.setText(getContext().getString(R.string.change_card));
					newCardLayout.setVisibility(View.GONE);
				} else {
					newCardShown = true;
					defaultCardDataLayout.setVisibility(View.GONE);
					changeCardText.setText(getContext().getString(R.string.ssl_cancel));
					newCardLayout.setVisibility(View.VISIBLE);
				}
				changeCardText.requestFocusFromTouch();
			}
		});

		// These listeners are attached only here, so changeCardButton has no click action until a
		// saved card has been shown; a tap forwards to onPayClicked.
		changeCardButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (widgetListener != null) {
					widgetListener.onPayClicked();
				}
			}
		});
		// Visibility follows showChangeCardButton as it stands when this runs; a later
		// setChangeCardButtonHidden call can override it.
		if (showChangeCardButton) {
			changeCardButton.setVisibility(View.VISIBLE);
		} else {
			changeCardButton.setVisibility(View.GONE);
		}
	}

	public CustomInputField getBirth_owner_card() {
		return birthOwnerCardField;
	}

	public CustomInputField getBuyer_cpf() {
		return buyerCpfField;
	}

	public CustomInputField getBuyer_name() {
		return buyerNameField;
	}

	public CustomInputField getBuyer_telephone() {
		return buyerTelephoneField;
	}

	public CustomInputField getCard_name() {
		return cardNameField;
	}

	public CustomInputField getCard_number() {
		return cardNumberField;
	}

	public CustomInputField getCpf_owner_card() {
		return cpfOwnerCardField;
	}

	public CustomInputField getPayer_cep() {
		return payerCepField;
	}

	public CustomInputField getPayer_city() {
		return payerCityField;
	}

	public CustomInputField getPayer_country() {
		return payerCountryField;
	}

	public CustomInputField getPayer_district() {
		return payerDistrictField;
	}

	public CustomInputField getPayer_state_error() {
		return payerStateErrorField;
	}

	public CustomInputField getPayer_street() {
		return payerStreetField;
	}

	public CustomInputField getPayer_street_complement() {
		return payerStreetComplementField;
	}

	public CustomInputField getPayer_street_number() {
		return payerStreetNumberField;
	}

	public CustomInputField getTelephone_owner_card() {
		return telephoneOwnerCardField;
	}

	/**
	 * Clears earlier errors, then checks each rule without stopping at the first failure, so every
	 * bad field gets its own error; it returns true only when no check failed.
	 */
	public boolean validate() {
		cardNumberField.setError(null);
		cardCvvField.setError(null);
		cardNameField.setError(null);
		dueDateError.setError(null);
		payerStateErrorField.setError(null);

		// Accepts 14, 15 or 16 characters; the 16-character filter keeps longer input out.
		boolean size16 = cardNumberField.getText().length() == 16;
		boolean size15 = cardNumberField.getText().length() == 15;
		boolean size14 = cardNumberField.getText().length() == 14;

		boolean size = (size16 || size15 || size14);


		boolean cancel = false;

		if (cardNumberField.getText().equals("") || !size) {
			cardNumberField.setError(getResources().getString(R.string.card_invalid));
			cancel = true;
		}

		// CVV must be exactly 3 or 4 characters.
		if (cardCvvField.getText().equals("") ||
				(cardCvvField.getText().length() != 3 &&
						cardCvvField.getText().length() != 4)) {
			cardCvvField.setError(getResources().getString(R.string.card_pin_invalid));
			cancel = true;
		}

		Calendar cal = Calendar.getInstance();

		int month = cal.get(Calendar.MONTH) + 1;
		int actualYear = cal.get(Calendar.YEAR);

		// Spinner position is 0-based, so position 2 becomes month 3.
		int monthSelected =  monthSpinner.getSelectedItemPosition() + 1;
		int yearSelected = Integer.parseInt(yearSpinner.getSelectedItem().toString());

		// Flags an error only when the selected month comes before the current one and the year is
		// not later: with the current month at 5, month 3 of this year fails and month 3 of next
		// year passes.
		if (monthSelected < month && yearSelected <= actualYear) {
			dueDateError.setError(getResources().getString(R.string.invalid_due_date));
			cancel = true;
		}

		String name = cardNameField.getText();
		if(name.isEmpty()){
			cardNameField.setError(getResources().getString(R.string.invalid_name));
			cancel = true;
		} else {
			// A name without a space fails here, as it has no last name
			try {
				// This is the same split the iugu branch of createPaymentData performs, so a name
				// that passes here can be split there; a name made only of spaces also fails,
				// because split then returns an empty array.
				String first = name.split(" ")[0];
				String last = name.substring(name.indexOf(" "));
			} catch (Exception e){
				cardNameField.setError(getResources().getString(R.string.invalid_name));
				cancel = true;
			}
		}

		return !cancel;
	}

	/**
	 * Resets the text of the card number, CVV and name, clears their errors and the state error,
	 * and moves all three spinners to their first item; the buyer and address fields and the
	 * expiry error are left as they are.
	 */
	public void clearForm() {
		cardNumberField.setText("");
		cardCvvField.setText("");
		cardNameField.setText("");
		cardNumberField.setError(null);
		cardCvvField.setError(null);
		cardNameField.setError(null);
		payerStateErrorField.setError(null);
		payerStateSpinner.setSelection(0);
		monthSpinner.setSelection(0);
		yearSpinner.setSelection(0);
	}

	/**
	 * Passes each label, input and the button to ThemeUtils with the instance, then rebuilds all
	 * three spinners with InstanceSpinnerAdapter; getStateNames refills stateCodes in the same
	 * order, so the position-to-code mapping still holds.
	 */
	public void bindInstance(Instance instance) {
		ThemeUtils.styleLayout(defaultCardMainLayout, instance);
		ThemeUtils.applyTextColor(payerAddressLabel, instance);
		ThemeUtils.applyTextColor(defaultCardNumberText, instance);
		ThemeUtils.applyTextColor(defaultCardNumber, instance);
		ThemeUtils.applyLinkTheme(changeCardText, instance);
		ThemeUtils.applyTextColor(dueDateLabel, instance);
		ThemeUtils.applyTextColor(stateLabel, instance);
		ThemeUtils.applyTextColor(monthSpinnerLabel, instance);
		ThemeUtils.applyTextColor(yearSpinnerLabel, instance);
		ThemeUtils.applyInputFieldStyle(cardNumberField, instance);
		ThemeUtils.applyInputFieldStyle(cardCvvField, instance);
		ThemeUtils.applyInputFieldStyle(cardNameField, instance);
		ThemeUtils.applyInputFieldStyle(buyerNameField, instance);
		ThemeUtils.applyInputFieldStyle(buyerCpfField, instance);
		ThemeUtils.applyInputFieldStyle(buyerTelephoneField, instance);
		ThemeUtils.applyInputFieldStyle(payerStreetField, instance);
		ThemeUtils.applyInputFieldStyle(payerStreetNumberField, instance);
		ThemeUtils.applyInputFieldStyle(payerStreetComplementField, instance);
		ThemeUtils.applyInputFieldStyle(payerDistrictField, instance);
		ThemeUtils.applyInputFieldStyle(payerCepField, instance);
		ThemeUtils.applyInputFieldStyle(payerCityField, instance);
		ThemeUtils.applyInputFieldStyle(payerCountryField, instance);
		ThemeUtils.applyInputFieldStyle(birthOwnerCardField, instance);
		ThemeUtils.applyInputFieldStyle(cpfOwnerCardField, instance);
		ThemeUtils.applyInputFieldStyle(telephoneOwnerCardField, instance);
		ThemeUtils.stylePrimaryButton(changeCardButton, instance);

		LinkedList<String> stateNames = getStateNames();
		InstanceSpinnerAdapter stateSpinnerAdapter = new InstanceSpinnerAdapter(getContext(), R.layout.model_spinner_item, stateNames, instance);
		payerStateSpinner.setAdapter(stateSpinnerAdapter);

		List<String> months = getMonthLabels();
		InstanceSpinnerAdapter monthSpinnerAdapter = new InstanceSpinnerAdapter(getContext(), R.layout.model_spinner_item, months, instance);
		monthSpinner.setAdapter(monthSpinnerAdapter);

		List<String> expYearsList = getExpiryYears();
		InstanceSpinnerAdapter expYearsAdapter = new InstanceSpinnerAdapter(getContext(), R.layout.model_spinner_item, expYearsList, instance);
		yearSpinner.setAdapter(expYearsAdapter);
	}

	/**
	 * Sets visibility directly; a later showSavedCard run applies showChangeCardButton again
	 * instead.
	 */
	public void setChangeCardButtonHidden(boolean hidden) {
		changeCardButton.setVisibility(hidden ? GONE : VISIBLE);
	}

	/**
	 * Only stores the flag; it changes the view the next time setCardLastDigits leads to
	 * showSavedCard.
	 */
	public void setCardNumberHidden(boolean cardNumberHidden) {
		this.cardNumberHidden = cardNumberHidden;
	}

	/**
	 * Returns null both when validate fails and when paymentType is not "stripe", "iugu", "vindi"
	 * or "pagseguro"; a null paymentType throws from the String switch.
	 */
	public Object createPaymentData(String paymentType) {
		if (validate()) {
			Object cardData;

			Integer month;
			Integer year ;

			switch (paymentType) {
				case "stripe":
					month =  monthSpinner.getSelectedItemPosition() + 1;
					year = Integer.valueOf(yearSpinner.getSelectedItem().toString());
					cardData = new StripeCardData(cardNumberField.getText(), month, year, cardCvvField.getText());
					break;
				case "iugu":
					IuguCardData iuguCardData = new IuguCardData();
					iuguCardData.number = cardNumberField.getText();
					iuguCardData.verification_value = cardCvvField.getText();
					// Iugu receives month and year as strings, with the month not zero-padded, so
					// position 2 gives "3".
					iuguCardData.month = "" + (monthSpinner.getSelectedItemPosition() + 1);
					iuguCardData.year = yearSpinner.getSelectedItem().toString();
					String nameIugu = cardNameField.getText();
					// Splits at the first space: 'Ana Souza' gives first 'Ana' and last ' Souza',
					// with the leading space kept because substring starts at the space itself;
					// validate has already rejected names with no space.
					String first = nameIugu.split(" ")[0];
					String last = nameIugu.substring(nameIugu.indexOf(" "));
					iuguCardData.first_name = first;
					iuguCardData.last_name = last;
					cardData = iuguCardData;
					break;
				case "vindi":
					VindiTokenRequestData vindiTokenRequestData = new VindiTokenRequestData();
					vindiTokenRequestData.card_number = cardNumberField.getText();
					vindiTokenRequestData.card_cvv = cardCvvField.getText();
					// Expiration is month/year without zero padding, so position 2 and year Y give
					// '3/Y'.
					vindiTokenRequestData.card_expiration = (monthSpinner.getSelectedItemPosition() + 1) + "/" + yearSpinner.getSelectedItem().toString();
					vindiTokenRequestData.holder_name = cardNameField.getText();
					cardData = vindiTokenRequestData;
					break;
				case "pagseguro":
					Address address = new Address();
					address.street = payerStreetField.getText();
					address.number = payerStreetNumberField.getText();
					address.complement = payerStreetComplementField.getText();
					address.district = payerDistrictField.getText();
					address.zip_code = payerCepField.getText();
					address.city = payerCityField.getText();
					// Takes the two-letter code at the same position as the chosen name, so
					// position 0 'Acre' gives 'AC'.
					int stateIndex = payerStateSpinner.getSelectedItemPosition();
					address.state = stateCodes.get(stateIndex);

					Payer payer = new Payer();
					payer.name = buyerNameField.getText();
					payer.cpf_cnpj = buyerCpfField.getText();

					// Reads the masked phone text: the first two characters are the area code, and
					// everything after the space, minus the hyphen, is the number, so '11
					// 98765-4321' gives '11' and '987654321'; shorter input falls back to empty
					// strings.
					if (buyerTelephoneField.getText().length() >= 2) {
						payer.phone_area_code = buyerTelephoneField.getText().substring(0, 2);
					} else {
						payer.phone_area_code = "";
					}

					int tamTel = buyerTelephoneField.getText().length();

					if (tamTel >= 4) {
						payer.phone_number = buyerTelephoneField.getText().substring(3, tamTel).replace("-", "");
					} else {
						payer.phone_number = "";
					}

					payer.address = address;

					CardHolder cardHolder = new CardHolder();
					cardHolder.name = cardNameField.getText();
					cardHolder.date_of_birth = birthOwnerCardField.getText();
					cardHolder.cpf_cnpj = cpfOwnerCardField.getText();

					// The card holder's phone is split the same way as the buyer's.
					if (telephoneOwnerCardField.getText().length() >= 2) {
						cardHolder.phone_area_code = telephoneOwnerCardField.getText().substring(0, 2);
					} else {
						cardHolder.phone_area_code = "";
					}

					int tam = telephoneOwnerCardField.getText().length();

					if (tam >= 4) {
						cardHolder.phone_number = telephoneOwnerCardField.getText().substring(3, tam).replace("-", "");
					} else {
						cardHolder.phone_number = "";
					}

					SubscriptionUserData subscriptionUserData = new SubscriptionUserData();
					subscriptionUserData.payer = payer;
					subscriptionUserData.card_holder = cardHolder;
					// validate has already required 14 to 16 characters, so the start index is at
					// least 10 and a 16-digit number yields its last four.
					subscriptionUserData.card_last_4_digits = cardNumberField.getText().substring(cardNumberField.getText().length() - 4);

					cardData = subscriptionUserData;
					break;
				default:
					cardData = null;
			}

			return cardData;
		} else {
			return null;
		}
	}

	/**
	 * True when the entry form is showing, either because there is no saved card or because the
	 * user tapped the change-card link.
	 */
	public boolean isNewCardShown() {
		return newCardShown;
	}

	@Override
	public void onFailure(Call call, Throwable tr) {

	}

	@Override
	public void onResponse(Call call, Response response) {

	}

	public boolean isCardNumberHidden() {
		return cardNumberHidden;
	}

	/**
	 * Copies the raw values without validating; substring(0, 6) throws on fewer than six
	 * characters, so the card number must be filled first, for example once validate has passed,
	 * and the month is spinner position + 1 as elsewhere.
	 */
	public void fillPagseguroFields(PagseguroFields pagseguroFields) {
		pagseguroFields.setCard_number(cardNumberField.getText());
		pagseguroFields.setExpirationYear(yearSpinner.getSelectedItem().toString());
		pagseguroFields.setExpirationMonth(String.valueOf(monthSpinner.getSelectedItemPosition() + 1));
		pagseguroFields.setCvv(cardCvvField.getText());
		pagseguroFields.setFirst_6_digits(cardNumberField.getText().substring(0,6));
	}

	/**
	 * Stores the digits and immediately rebuilds the card area, which is why setCardNumberHidden
	 * and setShowChangeCardButton need to be called before this.
	 */
	public void setCardLastDigits(String cardLastDigits) {
		this.cardLastDigits = cardLastDigits;
		refreshCardView();
	}

	public void setShowChangeCardButton(boolean showChangeCardButton) {
		this.showChangeCardButton = showChangeCardButton;
	}

	public interface WidgetListener {
		void onPayClicked();
	}

	public void setWidgetListener(WidgetListener widgetListener) {
		this.widgetListener = widgetListener;
	}

	/**
	 * Lets callers mark the number invalid after an outside check, with the same message validate
	 * uses.
	 */
	public void showCardNumberError() {
		cardNumberField.setError(getResources().getString(R.string.card_invalid));
	}
}
