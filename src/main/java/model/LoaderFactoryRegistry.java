package model;

/**
 * Supplies the loader registered for a model and data class.
 */
public interface LoaderFactoryRegistry {
   <M, D> ModelLoader<M, D> build(Class<M> modelClass, Class<D> dataClass);
}
