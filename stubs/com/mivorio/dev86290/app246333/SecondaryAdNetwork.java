// Stand-in for an ad network SDK that is not part of this app (see UnavailableAdNetwork).
package com.mivorio.dev86290.app246333;

final class SecondaryAdNetwork
        extends
        UnavailableAdNetwork
{
}
