package forms;

/**
 * Checks of the Brazilian payer fields; they take the masked text as typed ("529.982.247-25", "01310-100")
 */
public class FieldValidators {

    /** A CPF: 11 digits, not all the same, with both check digits right */
    public static boolean isValidCpf(String cpf) {
        String digits = digitsOf(cpf);
        if (digits.length() != 11 || digits.matches("(\\d)\\1*")) return false;
        return checkDigit(digits, 9, new int[]{10, 9, 8, 7, 6, 5, 4, 3, 2}) == digits.charAt(9) - '0'
                && checkDigit(digits, 10, new int[]{11, 10, 9, 8, 7, 6, 5, 4, 3, 2}) == digits.charAt(10) - '0';
    }

    /** A CNPJ: 14 digits, not all the same, with both check digits right */
    public static boolean isValidCnpj(String cnpj) {
        String digits = digitsOf(cnpj);
        if (digits.length() != 14 || digits.matches("(\\d)\\1*")) return false;
        return checkDigit(digits, 12, new int[]{5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2}) == digits.charAt(12) - '0'
                && checkDigit(digits, 13, new int[]{6, 5, 4, 3, 2, 9, 8, 7, 6, 5, 4, 3, 2}) == digits.charAt(13) - '0';
    }

    /** A CEP: 8 digits */
    public static boolean isValidCep(String cep) {
        return digitsOf(cep).length() == 8;
    }

    private static String digitsOf(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    // modulo 11 over the first count digits with the given weights
    private static int checkDigit(String digits, int count, int[] weights) {
        int sum = 0;
        for (int i = 0; i < count; i++) sum += (digits.charAt(i) - '0') * weights[i];
        int rest = sum % 11;
        return rest < 2 ? 0 : 11 - rest;
    }
}
