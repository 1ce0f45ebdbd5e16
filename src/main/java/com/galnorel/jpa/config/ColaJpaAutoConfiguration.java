/*
 * Sets up the JPA layer only when a DataSource bean exists and JpaRepository is on the classpath,
 * and only after Hibernate's JPA setup has run. It turns on Spring Data auditing for the entity
 * base classes, binds the cola.jpa properties and imports the repository registrar. It builds a
 * SqlResourceManager from the DataSource and those properties. It implements BeanPostProcessor
 * without overriding the default methods, so beans pass through unchanged, and it hands the
 * application context to a static holder.
 */
package com.galnorel.jpa.config;

import com.galnorel.common.utils.ApplicationContextUtils;
import com.galnorel.jpa.sql.SqlResourceManager;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.orm.jpa.HibernateJpaAutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

/*
 * @Description ColaJpaAutoConfiguration
 */
@Configuration
@ConditionalOnBean(value = DataSource.class)
@ConditionalOnClass(value = {JpaRepository.class})
@EnableConfigurationProperties(value = ColaJpaProperties.class)
@AutoConfigureAfter(value = {HibernateJpaAutoConfiguration.class})
@EnableJpaAuditing
@Import(value = {ColaJpaRepositoriesRegistrar.class})
public class ColaJpaAutoConfiguration implements BeanPostProcessor, ApplicationContextAware {

    private static final Logger log = LoggerFactory.getLogger(ColaJpaAutoConfiguration.class);

    // Spring supplies both arguments: the DataSource is guaranteed by the class-level condition,
    // and the properties object is registered by @EnableConfigurationProperties.
    @Bean
    public SqlResourceManager sqlResourceManager(DataSource dataSource, ColaJpaProperties colaJpaProperties) {
        return new SqlResourceManager(dataSource, colaJpaProperties);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        // Spring calls this once while creating this configuration bean, and the context is copied
        // into ApplicationContextUtils so static code can look up beans.
        ApplicationContextUtils.setApplicationContext(applicationContext);
    }
}
