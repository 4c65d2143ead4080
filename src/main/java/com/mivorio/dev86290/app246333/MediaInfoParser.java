package com.mivorio.dev86290.app246333;

/**
 * The parser a MediaInfoBuilder collects entries for.
 */
interface MediaInfoParser
{
}
