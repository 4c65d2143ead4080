/*
 * Fixed-capacity circular buffer of chars whose capacity is rounded up to a power of two, so that
 * indices wrap with a bitwise mask. Adding at either end when the buffer is full overwrites the
 * character at the opposite end. endsWith checks the newest characters in place without copying,
 * and toString copies the contents out in order from first to last.
 */
package com.mivorio.dev86290.app246333;

import java.util.NoSuchElementException;

public final class CharRingBuffer {
    final char[] buffer;
    int head;
    int size;
    int mask;

    public CharRingBuffer(int numElements) {
        int initialCapacity;
        // The capacity is at least 4; larger requests are rounded up by smearing the high bit. For
        // 5, 4 (100b) becomes 7 (111b) and then 8; an exact power of two such as 8 stays 8,
        // because 7 becomes 8.
        if (numElements < 4) {
            initialCapacity = 4;
        } else {
            // round up to the next power of two
            int initialCapacity2 = (numElements - 1) | ((numElements - 1) >>> 1);
            int initialCapacity3 = initialCapacity2 | (initialCapacity2 >>> 2);
            int initialCapacity4 = initialCapacity3 | (initialCapacity3 >>> 4);
            int initialCapacity5 = initialCapacity4 | (initialCapacity4 >>> 8);
            initialCapacity = (initialCapacity5 | (initialCapacity5 >>> 16)) + 1;
        }
        this.buffer = new char[initialCapacity];
        this.mask = this.buffer.length - 1;
    }

    public final void addFirst(char val) {
        // Masking wraps index 0 to length - 1; when the buffer is full, the slot written here held
        // the last element, so size stays the same.
        this.head = (this.head - 1) & this.mask;
        this.buffer[this.head] = val;
        if (this.size != this.buffer.length) {
            this.size++;
        }
    }

    public final boolean addLast(char val) {
        // + binds tighter than &, so the slot is (head + size) & mask; when the buffer is full
        // that slot is head, so the oldest character is overwritten and head moves past it.
        this.buffer[this.head + this.size & this.mask] = val;
        if (this.size == this.buffer.length) {
            this.head = (this.head + 1) & this.mask;
        } else {
            this.size++;
        }
        return true;
    }

    public final boolean endsWith(CharSequence text) {
        if (this.size < text.length()) {
            return false;
        }
        int length = text.length();
        // index may run past the array end and is masked in the loop: with capacity 8, head 6,
        // size 5 and text "ab", index is 9, so slots 1 and 2 are compared, which hold the last two
        // characters.
        int index = this.head + (this.size - text.length());
        for (int p = 0; p < length; p++) {
            if (this.buffer[(index + p) & this.mask] != text.charAt(p)) {
                return false;
            }
        }
        return true;
    }

    public final boolean endsWith(char[] text) {
        if (this.size < text.length) {
            return false;
        }
        int length = text.length;
        int index = this.head + (this.size - text.length);
        for (int p = 0; p < length; p++) {
            if (this.buffer[(index + p) & this.mask] != text[p]) {
                return false;
            }
        }
        return true;
    }

    public final char peekFirst() {
        // An empty buffer returns char 0 rather than throwing, so an empty buffer looks the same
        // as one whose first character is '\0'.
        return this.size == 0 ? 0 : this.buffer[this.head];
    }

    public final char peekLast() {
        // Read as ((head + size) - 1) & mask, which is the slot of the newest character.
        return this.size == 0 ? 0 : this.buffer[(this.head + this.size) - 1 & this.mask];
    }

    public final int remaining() {
        return this.buffer.length - this.size;
    }

    public final char removeFirst() {
        if (this.size == 0) {
            throw new NoSuchElementException();
        }
        char element = this.buffer[this.head];
        this.head = (this.head + 1) & this.mask;
        this.size--;
        return element;
    }

    @Override
    public final String toString() {
        char[] chars = new char[this.size];
        if (this.size > 0) {
            int last = (this.head + this.size) & this.mask;
            // The contents are contiguous when head < last, or when head is 0 and the buffer is
            // full (last wraps to 0); otherwise they wrap. With capacity 8, head 6 and size 5,
            // last is 3, so 2 characters are copied from slot 6 and then 3 from slot 0.
            if (this.head < last) {
                System.arraycopy(this.buffer, this.head, chars, 0, this.size);
            } else if (this.head == 0) {
                System.arraycopy(this.buffer, 0, chars, 0, this.size);
            } else if (this.head >= last) {
                int firstPartLength = this.buffer.length - this.head;
                System.arraycopy(this.buffer, this.head, chars, 0, firstPartLength);
                System.arraycopy(this.buffer, 0, chars, firstPartLength, last);
            }
        }
        return new String(chars);
    }
}
