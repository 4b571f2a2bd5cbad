/*
 * Subclasses InitialSetupActivity without adding or overriding any member.
 */
package com.draratro.dtv.promos.activities;

public class RegistrationActivity extends InitialSetupActivity{
}
