/*
 * Registers the repository interfaces found in Spring Boot's auto-configuration packages. It
 * treats them as if @EnableJpaRepositories sat on the nested configuration class, so
 * ColaJpaRepositoryFactoryBean builds each repository. The superclass reads the annotation named
 * by getAnnotation from the class named by getConfiguration, and processes what it finds with the
 * standard JPA extension.
 */
package com.galnorel.jpa.config;

import com.galnorel.jpa.repository.ColaJpaRepositoryFactoryBean;

import java.lang.annotation.Annotation;

import org.springframework.boot.autoconfigure.data.AbstractRepositoryConfigurationSourceSupport;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.data.jpa.repository.config.JpaRepositoryConfigExtension;
import org.springframework.data.repository.config.RepositoryConfigurationExtension;

/*
 * @Description 以ColaJpaRepositoryFactoryBean注册应用自动配置包下的仓库接口
 */
class ColaJpaRepositoriesRegistrar extends AbstractRepositoryConfigurationSourceSupport {

    @Override
    protected Class<? extends Annotation> getAnnotation() {
        return EnableJpaRepositories.class;
    }

    @Override
    protected Class<?> getConfiguration() {
        return EnableColaJpaRepositoriesConfiguration.class;
    }

    @Override
    protected RepositoryConfigurationExtension getRepositoryConfigurationExtension() {
        return new JpaRepositoryConfigExtension();
    }

    /**
     * The superclass reads only this annotation; the class itself stays empty.
     */
    @EnableJpaRepositories(repositoryFactoryBeanClass = ColaJpaRepositoryFactoryBean.class)
    private static class EnableColaJpaRepositoriesConfiguration {
    }
}
