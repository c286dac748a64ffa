/*
 * Shows accounts in a RecyclerView, one row per account with its masked phone number, masked email
 * and a remove button. onCreateViewHolder inflates a row, and its BaseViewHolder finds and themes
 * the views. onBindViewHolder fills the row from the account at that position and wires row clicks
 * and remove clicks to two optional listeners. Both listeners receive the Account and its current
 * adapter position. The adapter reads the list it was given directly, so changes to that list
 * appear on the next bind.
 */
package com.sysabex.dssgate.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.sysabex.dssgate.R;
import com.sysabex.dssgate.client.model.Account;
import com.sysabex.dssgate.util.ThemeStyler;
import com.sysabex.dssgate.view.DGTextView;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {
    /**
     * Held by reference, not copied; a null list gives zero rows from getItemCount.
     */
    private List<Account> accounts;
    /**
     * Either listener may stay null, and then the matching click does nothing.
     */
    private OnAccountClickListener itemClickListener;
    private OnAccountClickListener removeListener;

    public AccountListAdapter(List<Account> accounts){
        this.accounts = accounts;
    }

    public void setItemClickListener(OnAccountClickListener onAccountClickListener) {
        this.itemClickListener = onAccountClickListener;
    }

    public void setRemoveListener(OnAccountClickListener onAccountClickListener) {
        this.removeListener = onAccountClickListener;
    }

    @Override
    public void onBindViewHolder(AccountViewHolder accountViewHolder, int i) {
        bindAccount(accountViewHolder,i);
    }

    /**
     * Every branch sets visibility explicitly because holders are recycled and may still carry the
     * previous account's state. For example, an account with a masked number but an empty email
     * shows only the number row and leaves the email row GONE.
     */
    public void bindAccount(final AccountViewHolder accountViewHolder, int i) {
        Account account = this.accounts.get(i);
        if (account.isRemovable()) {
            accountViewHolder.removeButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the button's space so rows with and without it line up.
            accountViewHolder.removeButton.setVisibility(View.INVISIBLE);
        }
        final String maskedMsisdn = account.getMaskedMsisdn();
        final String maskedEmail = account.getMaskedEmail();


        // TextUtils.isEmpty treats both null and "" as empty, so the line is hidden entirely
        // rather than shown blank.
        if(TextUtils.isEmpty(maskedMsisdn)){
            accountViewHolder.msisdnText.setVisibility(View.GONE);
        }else{
            accountViewHolder.msisdnText.setVisibility(View.VISIBLE);
            accountViewHolder.msisdnText.setText(maskedMsisdn);
        }
        if(TextUtils.isEmpty(maskedEmail)){
            accountViewHolder.emailText.setVisibility(View.GONE);
        }else{
            accountViewHolder.emailText.setVisibility(View.VISIBLE);
            accountViewHolder.emailText.setText(maskedEmail);
        }
        accountViewHolder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountListAdapter.this.itemClickListener != null) {
                    // The position is read at click time rather than taken from i, so the listener
                    // gets the row's current place after earlier inserts or removals.
                    int pos = accountViewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AccountListAdapter.this.itemClickListener.onItemClick(AccountListAdapter.this.accounts.get(pos), pos);
                }
            }
        });
        accountViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AccountListAdapter.this.removeListener != null) {
                    int pos = accountViewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) {
                        return;
                    }
                    AccountListAdapter.this.removeListener.onItemClick(AccountListAdapter.this.accounts.get(pos), pos);
                }
            }
        });
    }

    public AccountViewHolder createAccountViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params resolve against it.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dg_item_activesessions_account, viewGroup, false);
        return new AccountViewHolder(v);
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createAccountViewHolder(viewGroup,i);
    }

    @Override
    public int getItemCount() {
        if (this.accounts != null) {
            return this.accounts.size();
        }
        return 0;
    }

    /**
     * The fields are package-private so the adapter can reach them; bindViews assigns them while
     * the BaseViewHolder constructor runs.
     */
    public static class AccountViewHolder extends BaseViewHolder {
        DGTextView emailText;
        LinearLayout clickLayout;
        DGTextView msisdnText;
        ImageButton removeButton;

        @Override
        public void bindViews(View view) {
            msisdnText = view.findViewById(R.id.textViewGsmNo);
            emailText = view.findViewById(R.id.textViewEmail);
            removeButton = view.findViewById(R.id.imageViewTrash);
            clickLayout = view.findViewById(R.id.linearLayoutClick);
        }

        @Override
        public void applyTheme(ThemeStyler themeStyler) {
            // The number is styled as the title line and the email as the smaller description
            // line.
            themeStyler.styleTitleText(msisdnText);
            themeStyler.styleDescriptionText(emailText);
        }

        public AccountViewHolder(View v) {
            super(v);
        }



    }
}
