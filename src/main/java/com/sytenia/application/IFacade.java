/*
 * Declares access to a Storage, which Facade serves from its single instance.
 */
package com.sytenia.application;

import com.sytenia.model.Storage;

public interface IFacade {

    Storage getStorage();

}
