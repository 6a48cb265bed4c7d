/*
 * Abstract base that keeps the connection passed to a helper's constructor in a protected field.
 */
package com.valrabex.chat.alpha.helper;

import com.calmevio.qeon.QeonXMPPConnection;

/**
 * Base class of all Helper
 */
public abstract class QeonHelper
{
    protected QeonXMPPConnection connection;

    public QeonHelper(QeonXMPPConnection con)
    {
        this.connection = con;
    }
}
