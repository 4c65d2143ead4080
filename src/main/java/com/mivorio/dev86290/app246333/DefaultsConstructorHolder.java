/*
 * Empty class whose package-private constructor limits creation to this package.
 */
package com.mivorio.dev86290.app246333;

public final class DefaultsConstructorHolder
{
    DefaultsConstructorHolder()
    {
    }
}
