/*
 * Declares building a Key from key material and a list of derivation parameters, failing with
 * KeyDerivationException.
 */
package crypto;

import errors.KeyDerivationException;

import java.security.Key;
import java.util.List;

import material.KeyMaterial;

import params.KeyParameter;

public interface KeySource {
    
    public Key buildKey(
            KeyMaterial keyInput,
            List<KeyParameter> keyDerivationParameters)
                throws KeyDerivationException;
    
}
