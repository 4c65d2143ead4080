/*
 * Holds one DefaultsConstructorHolder, created when this class is first initialized.
 */
package com.mivorio.dev86290.app246333;

final class DefaultsHolder
{
    public static final DefaultsConstructorHolder instance = new DefaultsConstructorHolder();

    private DefaultsHolder()
    {
    }

}
