package com.google.gson.c;

import com.google.gson.a.a.f;
import com.google.gson.a.h;

/**
 * 输送 name
 */
final class a$1 extends h
{

    @Override
    public void a(a_2 reader)
    {
        if (reader instanceof f)
        {
            ((f) reader).o();
        }
        else
        {
            // A cached value of 0 is first replaced through access$200. Only 13, 12 and 14 are
            // accepted, and they are rewritten to 9, 8 and 10. Any other value throws.
            int p = reader.i;
            if (p == 0)
            {
                p = a_2.access$200(reader);
            }
            if (p == 13)
            {
                reader.i = 9;
            }
            else if (p == 12)
            {
                reader.i = 8;
            }
            else if (p == 14)
            {
                reader.i = 10;
            }
            else
            {
                throw new IllegalStateException("Expected a name but was " + reader.f() + "  at line " + reader.v() + " column " + reader.w()
                        + " path " + reader.q());
            }
        }
    }
}
