/*
 * Lazily builds one VerificationPage around a new TypeStatusParser and reuses it until clear,
 * after which the next getProvider builds another.
 */
package app.cache;

import parsers.TypeStatusParser;

import app.social.VerificationPage;

public class SessionHolder {

    public VerificationPage provider;

    public VerificationPage getProvider() {
        if (this.provider == null) {
            this.provider = new VerificationPage(new TypeStatusParser());
        }
        return this.provider;
    }

    public void clear() {
        this.provider = null;
    }
}
