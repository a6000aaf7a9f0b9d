package com.nornemex.legacydatasrc.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HTPasswdTest
{
    // hashes of "secret", as written by openssl passwd and htpasswd
    private static final String[] SECRET_HASHES = {
        "$apr1$abcdefgh$h9FWgUz3n9YxylKLlR5SQ/",
        "{SHA}5en6G6MezRroT3XKqkdPOmY/BfQ=",
        "$1$abcdefgh$cHJi5PXp/ki/ktXzqlk6I1",
        "$6$abcdefgh$ltjgWl6579NluT/Vi1nwEvcil.G5Nbc4NiXZaNGStk8PSwGfQv72N2CKPPrVACtLtip/cZ/1GM/O6IND4WQhG."
    };

    @Test
    void eachHashFormVerifiesTheRightPasswordOnly()
    {
        for (String hash : SECRET_HASHES)
        {
            assertTrue(HTPasswd.isValid("secret", hash), hash);
            assertFalse(HTPasswd.isValid("Secret", hash), hash);
        }
        // neither a plain text value nor an unsupported form (bcrypt) passes
        assertFalse(HTPasswd.isValid("secret", "secret"));
        assertFalse(HTPasswd.isValid("secret", "$2y$05$abcdefghijklmnopqrstuu5Ir3lhvEvhjAzOHnKfXVbNg4ynHOWl2"));
    }
}
