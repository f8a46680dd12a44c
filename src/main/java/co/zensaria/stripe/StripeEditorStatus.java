/*
 * Mutable holder for the state of one editing session: the stripe being edited, its layout and
 * definition, which slot is active, the current image and whether that slot changed. Setters store
 * values with no checks. Object fields stay null until set, activeSlot starts at 0 and
 * activeSlotUpdated starts false.
 */
package co.zensaria.stripe;

import android.net.Uri;

import co.zensaria.model.Stripe;
import co.zensaria.stripe.StripeDefinitionsFactory.StripeLayout;
import co.zensaria.stripe.definition.StripeDefinition;

public class StripeEditorStatus {
    private Stripe stripe;
    private StripeDefinition stripeDefinition;
    private StripeLayout stripeLayout;
    /**
     * Plain index set by callers; it is not checked against the definition's slot count.
     */
    private int activeSlot = 0;
    private Uri currentImageUri;
    /**
     * Flag set and read by callers; nothing here resets it when activeSlot changes.
     */
    private boolean activeSlotUpdated;

    public StripeEditorStatus() {
    }

    public Stripe getStripe() {
        return stripe;
    }

    public void setStripe(Stripe stripe) {
        this.stripe = stripe;
    }

    public StripeDefinition getStripeDefinition() {
        return stripeDefinition;
    }

    public void setStripeDefinition(StripeDefinition stripeDefinition) {
        this.stripeDefinition = stripeDefinition;
    }

    public StripeLayout getStripeLayout() {
        return stripeLayout;
    }

    public void setStripeLayout(StripeLayout stripeLayout) {
        this.stripeLayout = stripeLayout;
    }

    public int getActiveSlot() {
        return activeSlot;
    }

    public void setActiveSlot(int activeSlot) {
        this.activeSlot = activeSlot;
    }

    public Uri getCurrentImageUri() {
        return currentImageUri;
    }

    public void setCurrentImageUri(Uri currentImageUri) {
        this.currentImageUri = currentImageUri;
    }

    public boolean isActiveSlotUpdated() {
        return activeSlotUpdated;
    }

    public void setActiveSlotUpdated(boolean activeSlotUpdated) {
        this.activeSlotUpdated = activeSlotUpdated;
    }
}
