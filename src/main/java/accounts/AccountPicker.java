/*
 * Gives callers the platform's account chooser intent through one static method; the class keeps
 * no state and changes none of the arguments.
 */
package accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds the intent of the system's account chooser. The chosen account's name comes back in the
 * result extra AccountManager.KEY_ACCOUNT_NAME ("authAccount").
 */
public class AccountPicker {

    /**
     * Every argument goes to the platform method unchanged and in the same order, so its rules
     * apply as they stand: null allowable accounts or types leave the list unfiltered, and
     * alwaysPromptForAccount false lets the chooser return at once when only one account fits.
     */
    public static Intent newChooseAccountIntent(Account selectedAccount,
                                                ArrayList<Account> allowableAccounts,
                                                String[] allowableAccountTypes,
                                                boolean alwaysPromptForAccount,
                                                String descriptionOverrideText,
                                                String addAccountAuthTokenType,
                                                String[] addAccountRequiredFeatures,
                                                Bundle addAccountOptions) {
        return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts,
                allowableAccountTypes, alwaysPromptForAccount, descriptionOverrideText,
                addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptions);
    }
}
