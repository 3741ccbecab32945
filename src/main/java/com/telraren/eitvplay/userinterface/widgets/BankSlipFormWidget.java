/*
 * Collects and checks the payer details for a bank slip payment and turns them into a Payer
 * request object. The widget switches between two views: the payer form, shown by showFieldsFor,
 * and a bank-slip message with a download button, shown by showSubscriptionState. The billing
 * gateway string decides which identity and phone fields are used. One compared gateway value uses
 * the separate CPF and telephone fields; every other value uses the combined CPF/CNPJ field. The
 * state spinner is backed by a code-to-name map whose insertion order ties each spinner position
 * to a state code.
 */
package com.telraren.eitvplay.userinterface.widgets;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import forms.FieldValidators;
import forms.InstanceSpinnerAdapter;
import forms.MaskTextWatcher;

import com.telraren.centuryplay.R;
import com.telraren.eitvcloudapi.model.SubscriptionInfo;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Address;
import com.telraren.eitvcloudapi.network.requests.posts.subscriptions.Payer;

import utils.ThemeUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class BankSlipFormWidget extends LinearLayout {

    /**
     * Receives download-button taps; the widget itself starts no download.
     */
    public interface BankSlipListener {
        void onDownloadRequested();
    }

    private AppCompatTextView bankSlipText, downloadButton;
    private LinearLayout payerFormLayout;
    private CustomInputField payerName;
    private CustomInputField payerCpfCnpj;
    private CustomInputField payerCpf;
    private CustomInputField payerTelephone;
    private AppCompatTextView payerAddressLabel;
    private CustomInputField payerStreet;
    private CustomInputField payerStreetNumber;
    private CustomInputField payerStreetComplement;
    private CustomInputField payerDistrict;
    private CustomInputField payerCep;
    private CustomInputField payerCity;
    private AppCompatTextView stateLabel;
    private AppCompatSpinner stateSpinner;
    /**
     * Only its error is set within this widget; reset and validate clear that error.
     */
    private CustomInputField payerStateError;
    private CustomInputField payerCountry;
    /**
     * Maps state code to display name in insertion order. initStates builds it; buildStateNames
     * and indexOfState read it.
     */
    private LinkedHashMap<String, String> states;
    /**
     * Holds the state codes in spinner order, so createPayer can index it directly with the
     * selected position.
     */
    private LinkedList<String> stateCodes;
    private BankSlipListener listener;

    public BankSlipFormWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // states must exist before buildStateNames runs below, which iterates the map.
        initStates();
        LayoutInflater.from(context).inflate(R.layout.bank_slip_form_layout, this);
        this.bankSlipText = findViewById(R.id.bankslip_text);
        this.downloadButton = findViewById(R.id.download_bankslip);

        this.payerFormLayout = findViewById(R.id.payer_form_layout);
        this.payerName = findViewById(R.id.payer_name);
        this.payerCpfCnpj = findViewById(R.id.payer_cpf_cnpj);
        this.payerCpf = findViewById(R.id.payer_cpf);
        this.payerTelephone = findViewById(R.id.payer_telephone);
        this.payerAddressLabel = findViewById(R.id.payer_address_label);
        this.payerStreet = findViewById(R.id.payer_street);
        this.payerStreetNumber = findViewById(R.id.payer_street_number);
        this.payerStreetComplement = findViewById(R.id.payer_street_complement);
        this.payerDistrict = findViewById(R.id.payer_district);
        this.payerCep = findViewById(R.id.payer_cep);
        this.payerCity = findViewById(R.id.payer_city);
        this.stateLabel = findViewById(R.id.state_label);
        this.stateSpinner = findViewById(R.id.payer_state_spinner);
        this.payerStateError = findViewById(R.id.payer_state_error);
        this.payerCountry = findViewById(R.id.payer_country);

        // CPF/CNPJ and telephone each take two masks with a switch value. CPF and CEP take one
        // mask, with 0 and null in place of the second.
        this.payerCpfCnpj.addTextWatcher(new MaskTextWatcher("###.###.###-##", 11, "##.###.###/####-##", this.payerCpfCnpj));
        this.payerCpf.addTextWatcher(new MaskTextWatcher("###.###.###-##", 0, null, this.payerCpf));
        this.payerTelephone.addTextWatcher(new MaskTextWatcher("## ####-####", 10, "## #####-####", this.payerTelephone));
        this.payerCep.addTextWatcher(new MaskTextWatcher("#####-###", 0, null, this.payerCep));
        // A zero-length filter keeps any typed text out of this field.
        this.payerStateError.setFilters(new InputFilter[]{new InputFilter.LengthFilter(0)});
        LinkedList<String> stateNames = buildStateNames();
        // This plain adapter stays until applyInstance replaces it with a themed one over the same
        // names.
        this.stateSpinner.setAdapter(new ArrayAdapter(getContext(), R.layout.model_spinner_item, stateNames));

        this.downloadButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDownloadRequested();
                }
            }
        });

        // The message and the form start hidden; callers choose one with showFieldsFor or
        // showSubscriptionState.
        this.bankSlipText.setVisibility(GONE);
        this.payerFormLayout.setVisibility(GONE);
    }

    /**
     * Rebuilds stateCodes on every call alongside the returned names, so both lists follow the
     * map's order. For example, position 0 is "AC"/"Acre" and position 26 is "TO"/"Tocantins".
     */
    private LinkedList<String> buildStateNames() {
        LinkedList<String> stateNames = new LinkedList<>();
        this.stateCodes = new LinkedList<>();
        for (Map.Entry<String, String> stateInfo : states.entrySet()) {
            stateNames.add(stateInfo.getValue());
            this.stateCodes.add(stateInfo.getKey());
        }
        return stateNames;
    }

    /**
     * Clears earlier errors, marks every failing field and returns true only if none failed. It
     * does not stop at the first failure, so all problems show at once. billingGateway must be
     * non-null. The state spinner and street complement are not checked.
     */
    public boolean validate(String billingGateway) {
        this.payerStateError.setError(null);
        this.payerName.setError(null);
        if (billingGateway.equals("pagseguro")) {
            this.payerCpf.setError(null);
            this.payerTelephone.setError(null);
        } else {
            this.payerCpfCnpj.setError(null);
        }
        this.payerStreet.setError(null);
        this.payerStreetNumber.setError(null);
        this.payerStreetComplement.setError(null);
        this.payerDistrict.setError(null);
        this.payerCep.setError(null);
        this.payerCity.setError(null);
        this.payerCountry.setError(null);
        String name = this.payerName.getText();
        String cpf;
        String phone;
        if (billingGateway.equals("pagseguro")) {
            cpf = this.payerCpf.getText();
            phone = this.payerTelephone.getText();
        } else {
            cpf = this.payerCpfCnpj.getText();
            phone = "";
        }
        String street = this.payerStreet.getText();
        String streetNumber = this.payerStreetNumber.getText();
        String district = this.payerDistrict.getText();
        String cep = this.payerCep.getText();
        String city = this.payerCity.getText();
        String country = this.payerCountry.getText();
        String invalid = getContext().getString(R.string.invalid_number);
        String mandatory = getContext().getString(R.string.mandatory_field);
        boolean validationError = false;

        // The document passes if it is a valid CPF or a valid CNPJ, under either gateway. The
        // error goes to whichever field that gateway shows.
        if (!FieldValidators.isValidCpf(cpf) && !FieldValidators.isValidCnpj(cpf)) {
            if (billingGateway.equals("pagseguro")) {
                this.payerCpf.setError(invalid);
            } else {
                this.payerCpfCnpj.setError(invalid);
            }
            validationError = true;
        }
        if (!FieldValidators.isValidCep(cep)) {
            this.payerCep.setError(invalid);
            validationError = true;
        }
        if (name.isEmpty()) {
            this.payerName.setError(mandatory);
            validationError = true;
        }
        // Only digits are counted. "11 98765-4321" has 11 and passes, "11 9876" has 6 and gets the
        // invalid message, and an empty field gets the mandatory message.
        if (billingGateway.equals("pagseguro") && phone.replaceAll("\\D", "").length() < 10) {
            this.payerTelephone.setError(phone.isEmpty() ? mandatory : invalid);
            validationError = true;
        }
        if (street.isEmpty()) {
            this.payerStreet.setError(mandatory);
            validationError = true;
        }
        if (streetNumber.isEmpty()) {
            this.payerStreetNumber.setError(mandatory);
            validationError = true;
        }
        if (district.isEmpty()) {
            this.payerDistrict.setError(mandatory);
            validationError = true;
        }
        if (city.isEmpty()) {
            this.payerCity.setError(mandatory);
            validationError = true;
        }
        if (country.isEmpty()) {
            this.payerCountry.setError(mandatory);
            validationError = true;
        }
        return !validationError;
    }

    /**
     * Resets only the state choice and its error; the text fields keep their contents.
     */
    public void reset() {
        this.stateSpinner.setSelection(0);
        this.payerStateError.setError(null);
    }

    /**
     * Styles every field, including the ones the current gateway hides, so fields shown later are
     * already styled. The spinner adapter is rebuilt with the instance's theme over a fresh name
     * list.
     */
    public void applyInstance(Instance instance) {
        ThemeUtils.styleLayout(this, instance);
        ThemeUtils.applyTextColor(bankSlipText, instance);
        ThemeUtils.stylePrimaryButton(downloadButton, instance);
        ThemeUtils.applyTextColor(payerAddressLabel, instance);
        ThemeUtils.applyTextColor(stateLabel, instance);
        ThemeUtils.applyInputFieldStyle(payerName, instance);
        ThemeUtils.applyInputFieldStyle(payerCpfCnpj, instance);
        ThemeUtils.applyInputFieldStyle(payerCpf, instance);
        ThemeUtils.applyInputFieldStyle(payerTelephone, instance);
        ThemeUtils.applyInputFieldStyle(payerStreet, instance);
        ThemeUtils.applyInputFieldStyle(payerStreetNumber, instance);
        ThemeUtils.applyInputFieldStyle(payerStreetComplement, instance);
        ThemeUtils.applyInputFieldStyle(payerDistrict, instance);
        ThemeUtils.applyInputFieldStyle(payerCep, instance);
        ThemeUtils.applyInputFieldStyle(payerCity, instance);
        ThemeUtils.applyInputFieldStyle(payerCountry, instance);
        LinkedList<String> stateNames = buildStateNames();
        InstanceSpinnerAdapter adapter = new InstanceSpinnerAdapter(getContext(), R.layout.model_spinner_item, stateNames, instance);

        this.stateSpinner.setAdapter(adapter);
    }

    /**
     * Returns null when validate fails, after marking the errors, so callers must check for null.
     */
    public Payer createPayer(String billingGateway) {
        if (!validate(billingGateway)) {
            return null;
        }
        Payer payer = new Payer();
        payer.name = this.payerName.getText();
        if (billingGateway.equals("pagseguro")) {
            payer.cpf_cnpj = this.payerCpf.getText();
            // Relies on the telephone mask: the area code is the first two characters, and the
            // number is everything after the space with the dash removed. For example, "11
            // 98765-4321" gives area code "11" and number "987654321". validate has already
            // ensured at least 10 digits.
            payer.phone_area_code = this.payerTelephone.getText().substring(0, 2);
            payer.phone_number = this.payerTelephone.getText().substring(3, this.payerTelephone.getText().length()).replace("-", "");
        } else {
            payer.cpf_cnpj = this.payerCpfCnpj.getText();
        }
        payer.address = new Address();
        payer.address.street = this.payerStreet.getText();
        payer.address.number = this.payerStreetNumber.getText();
        payer.address.complement = this.payerStreetComplement.getText();
        payer.address.district = this.payerDistrict.getText();
        payer.address.zip_code = this.payerCep.getText();
        payer.address.city = this.payerCity.getText();
        int selectedItemPosition = this.stateSpinner.getSelectedItemPosition();
        // The spinner position indexes stateCodes directly. This holds because the spinner names
        // and stateCodes come from the same buildStateNames call.
        payer.address.state = this.stateCodes.get(selectedItemPosition);
        // Country is sent only for gateways other than the compared one.
        if (!billingGateway.equals("pagseguro")) {
            payer.address.country = this.payerCountry.getText();
        }
        return payer;
    }

    /**
     * Searches linearly in the map's order. An unknown code returns 0, so the spinner falls back
     * to the first state. state must be non-null.
     */
    public int indexOfState(String state) {
        int index = 0;
        for (Map.Entry<String, String> stateInfo : this.states.entrySet()) {
            if (state.equals(stateInfo.getKey())) {
                return index;
            }
            index++;
        }
        return 0;
    }

    public CustomInputField getPayer_cep() {
        return this.payerCep;
    }

    public CustomInputField getPayer_city() {
        return this.payerCity;
    }

    public CustomInputField getPayer_country() {
        return this.payerCountry;
    }

    public CustomInputField getPayer_cpf() {
        return this.payerCpf;
    }

    public CustomInputField getPayer_cpf_cnpj() {
        return this.payerCpfCnpj;
    }

    public CustomInputField getPayer_district() {
        return this.payerDistrict;
    }

    public CustomInputField getPayer_name() {
        return this.payerName;
    }

    public CustomInputField getPayer_state_error() {
        return this.payerStateError;
    }

    public CustomInputField getPayer_street() {
        return this.payerStreet;
    }

    public CustomInputField getPayer_street_complement() {
        return this.payerStreetComplement;
    }

    public CustomInputField getPayer_street_number() {
        return this.payerStreetNumber;
    }

    public CustomInputField getPayer_telephone() {
        return this.payerTelephone;
    }

    /**
     * Holds 27 entries, and their insertion order is the spinner order. Reordering or adding
     * entries changes the positions that indexOfState and createPayer rely on.
     */
    public void initStates() {
        this.states = new LinkedHashMap<>();
        this.states.put("AC", "Acre");
        this.states.put("AL", "Alagoas");
        this.states.put("AP", "Amapá");
        this.states.put("AM", "Amazonas");
        this.states.put("BA", "Bahia");
        this.states.put("CE", "Ceará");
        this.states.put("DF", "Distrito Federal");
        this.states.put("ES", "Espírito Santo");
        this.states.put("GO", "Goiás");
        this.states.put("MA", "Maranhão");
        this.states.put("MT", "Mato Grosso");
        this.states.put("MS", "Mato Grosso do Sul");
        this.states.put("MG", "Minas Gerais");
        this.states.put("PA", "Pará");
        this.states.put("PB", "Paraíba");
        this.states.put("PR", "Paraná");
        this.states.put("PE", "Pernambuco");
        this.states.put("PI", "Piauí");
        this.states.put("RJ", "Rio de Janeiro");
        this.states.put("RN", "Rio Grande do Norte");
        this.states.put("RS", "Rio Grande do Sul");
        this.states.put("RO", "Rondônia");
        this.states.put("RR", "Roraima");
        this.states.put("SC", "Santa Catarina");
        this.states.put("SP", "São Paulo");
        this.states.put("SE", "Sergipe");
        this.states.put("TO", "Tocantins");
    }

    /**
     * Hides the message and download button, then shows the form with the identity and phone
     * fields for the given gateway.
     */
    public void showFieldsFor(String billingGateway) {
        this.bankSlipText.setVisibility(GONE);
        this.downloadButton.setVisibility(GONE);
        this.payerFormLayout.setVisibility(VISIBLE);
        if (billingGateway.equals("pagseguro")) {
            this.payerCpf.setVisibility(VISIBLE);
            this.payerCpfCnpj.setVisibility(GONE);
            this.payerTelephone.setVisibility(VISIBLE);
        } else {
            this.payerCpf.setVisibility(GONE);
            this.payerCpfCnpj.setVisibility(VISIBLE);
            this.payerTelephone.setVisibility(GONE);
        }
    }

    /**
     * Shows the message and hides the form. The download button becomes visible unless the status
     * is "expired", but an expired status does not hide a button already shown.
     */
    public void showSubscriptionState(SubscriptionInfo info) {
        this.bankSlipText.setVisibility(VISIBLE);
        this.payerFormLayout.setVisibility(GONE);
        if (!"expired".equals(info.status)) {
            this.downloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the combined CPF/CNPJ field is prefilled, not the separate CPF or telephone fields. The
     * whole address part, state selection included, is skipped when address is null.
     */
    public void setFieldsInitialValues(User.PaymentInfo paymentSettings) {
        this.payerName.setText(paymentSettings.name);
        this.payerCpfCnpj.setText(paymentSettings.cpf_cnpj);
        if (paymentSettings.address != null) {
            this.payerStreet.setText(paymentSettings.address.street);
            this.payerStreetNumber.setText(paymentSettings.address.number);
            this.payerStreetComplement.setText(paymentSettings.address.complement);
            this.payerDistrict.setText(paymentSettings.address.district);
            this.payerCep.setText(paymentSettings.address.zip_code);
            this.payerCity.setText(paymentSettings.address.city);
            this.stateSpinner.setSelection(indexOfState(paymentSettings.address.state));
        }
    }

    public void setWidgetListener(BankSlipListener listener) {
        this.listener = listener;
    }
}
