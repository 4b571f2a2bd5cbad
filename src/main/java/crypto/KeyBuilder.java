/*
 * Declares building a Key from a key context and a list of key parameters, failing with
 * KeyDerivationException.
 */
package crypto;

import errors.KeyDerivationException;

import java.security.Key;
import java.util.List;

import context.KeyContext;

import params.KeyParameter;

public interface KeyBuilder {
    
    public Key buildKey(
            KeyContext keyDerivationParameters, 
            List<KeyParameter> keyParameters)
                throws KeyDerivationException;
    
}
