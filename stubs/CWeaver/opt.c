/* Stand-in for the PbO weaver's opt.c: prints each ##LOG name and value for the woven C (see pbo-weave-c.pl). */
#include <stdio.h>
#include "opt.h"

void pbo_log_int(const char *name, long value) { printf("##LOG %s = %ld\n", name, value); }

void pbo_log_float(const char *name, double value) { printf("##LOG %s = %g\n", name, value); }

void pbo_log_char(const char *name, char value) { printf("##LOG %s = %c\n", name, value); }

void pbo_log_str(const char *name, const char *value) { printf("##LOG %s = %s\n", name, value); }
