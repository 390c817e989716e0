package model;

/**
 * Builds a ModelLoader, taking any loaders it delegates to from the registry.
 */
public interface ModelLoaderFactory<M, D> {
   ModelLoader<M, D> build(LoaderFactoryRegistry registry);
}
